/*
 * Adapts a Facebook Audience Network RewardedVideoAd to the DGAdRewardedVideoCustomEvent contract.
 * loadRewardedVideo checks the inputs, makes sure the Facebook SDK is initialised, replaces any
 * previous ad, and maps each Facebook callback to this library's rewarded video listener. isReady
 * gates show, and onInvalidate detaches and destroys the ad.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookRewardedVideo extends DGAdRewardedVideoCustomEvent {
    private static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;
    private RewardedVideoAd mRewardedVideo = null;

    /**
     * Passes whenever the key is present, even if its value is null or empty.
     */
    private boolean extrasAreValid(final Map<String, Object> extras) {
        return extras.containsKey(PLACEMENT_ID_KEY);
    }

    /**
     * Returns the id kept from the last load when one is set, and otherwise reads it from
     * serverExtras.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        if (mPlacementId != null && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }

        if (serverExtras.containsKey(PLACEMENT_ID_KEY)) {
            return (String) serverExtras.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> serverExtras) {
        setAdListener(listener);
        // A missing context or placement key is logged and reported as
        // ADAPTER_CONFIGURATION_ERROR, and no ad is created.
        if(context == null || !extrasAreValid(serverExtras)){
            if(context == null){
                DGAdLog.e("FacebookRewardedVideo context is null!");
            }
            if(!extrasAreValid(serverExtras)){
                DGAdLog.e("FacebookRewardedVideo extras invalid:%s", serverExtras.toString());
            }
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mPlacementId = (String) serverExtras.get(PLACEMENT_ID_KEY);
        SDKInitialState.checkFacebookInit(context);

        // The old ad's listener is cleared before it is destroyed, so its callbacks cannot reach
        // the adapter after it has been replaced.
        if (mRewardedVideo != null) {
            mRewardedVideo.setAdListener(null);
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
        mRewardedVideo = new RewardedVideoAd(context, mPlacementId);
        DGAdLog.d("FacebookRewardedVideo placementId=%s", mRewardedVideo.getPlacementId());
        mRewardedVideo.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoCompleted();
                }
            }

            // The Facebook impression callback is what signals that playback started.
            @Override
            public void onLoggingImpression(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (getAdListener() != null) {
                    // Any Facebook error, even one raised after loading, is reported as a load
                    // failure with the converted error code.
                    getAdListener().onRewardedVideoLoadFailure(ConvertError.fromFacebook(adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoLoadSuccess();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoClicked();
                }
            }
        });
        mRewardedVideo.loadAd();
    }

    @Override
    public boolean isReady() {
        // True only after the current ad exists and Facebook reports it as loaded.
        return mRewardedVideo != null && mRewardedVideo.isAdLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            mRewardedVideo.show();
        } else {
            if(mRewardedVideo == null){
                DGAdLog.e("mRewardedVideo is null!");
            }else {
                DGAdLog.e("mRewardedVideo is not Ready!");
            }
            if(getAdListener() != null){
                // Showing before the ad is ready is reported as a playback error,
                // VIDEO_NOT_AVAILABLE, instead of throwing.
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Clearing the listener first makes any later Facebook callback a no-op, because each one
        // checks getAdListener() for null.
        setAdListener(null);
        if (mRewardedVideo != null) {
            mRewardedVideo.setAdListener(null);
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
    }
}
