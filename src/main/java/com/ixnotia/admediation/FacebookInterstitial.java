/*
 * Adapts a Facebook Audience Network InterstitialAd to the DGAdInterstitialCustomEvent contract.
 * loadInterstitial checks the context and extras, makes sure the Facebook SDK is initialised,
 * replaces any previous ad, and maps each Facebook callback to the custom event listener.
 * showInterstitial shows only an ad that has finished loading, and onInvalidate detaches and
 * destroys the ad.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookInterstitial extends DGAdInterstitialCustomEvent {
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;
    private InterstitialAd mInterstitial = null;

    /**
     * Checks only that the key is present; the value itself is not checked.
     */
    private boolean extrasAreValid(final Map<String, Object> extras) {
        return extras.containsKey(PLACEMENT_ID_KEY);
    }

    /**
     * Prefers the id stored by the last successful load over the value in serverExtras.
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
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> serverExtras) {
        setAdListener(listener);
        // Each problem is logged separately, and the failure is then reported as
        // ADAPTER_CONFIGURATION_ERROR without creating any ad.
        if(context == null || !extrasAreValid(serverExtras)){
            if(context == null){
                DGAdLog.e("FacebookInterstitial context is null!");
            }
            if(!extrasAreValid(serverExtras)){
                DGAdLog.e("FacebookInterstitial extras invalid:%s", serverExtras.toString());
            }
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mPlacementId = (String) serverExtras.get(PLACEMENT_ID_KEY);
        SDKInitialState.checkFacebookInit(context);

        // The previous ad is destroyed before it is replaced, so this adapter holds at most one
        // live InterstitialAd.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        mInterstitial = new InterstitialAd(context, mPlacementId);
        DGAdLog.d("FacebookInterstitial placementId=%s", mInterstitial.getPlacementId());
        mInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onInterstitialShown();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onInterstitialDismissed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (getAdListener() != null) {
                    // ConvertError.fromFacebook translates the Facebook error code into this
                    // library's error code.
                    getAdListener().onInterstitialFailed(ConvertError.fromFacebook(adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onInterstitialLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onInterstitialClicked();
                }
            }

            // Impressions are not forwarded.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        mInterstitial.loadAd();
    }

    @Override
    public void showInterstitial() {
        if (mInterstitial != null && mInterstitial.isAdLoaded()) {
            mInterstitial.show();
        } else {
            if(mInterstitial == null){
                DGAdLog.e("mInterstitial is null!");
            }else {
                DGAdLog.e("mInterstitial is not Ready!");
            }
            // When no loaded ad is available, the listener gets onInterstitialDismissed rather
            // than a failure callback.
            if(getAdListener() != null){
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared first. Every Facebook callback here checks getAdListener() for
        // null, so any callback that arrives later does nothing.
        setAdListener(null);
        if (mInterstitial != null) {
            mInterstitial.setAdListener(null);
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
}
