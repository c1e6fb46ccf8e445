/*
 * Adapts the IronSource demand-only rewarded-video API to the mediation layer's rewarded-video
 * custom event, keyed by a single instance id. loadRewardedVideo sets GDPR consent through
 * DGIronSource and, on the first rewarded-video load only, initializes with the app key. It then
 * registers this object for its instance id and asks DGIronSource to load. Availability changes
 * become load success or NO_FILL, and the other callbacks map to start, close, completion,
 * playback error and click. Callbacks for any other instance id are ignored.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Map;

/**
 * IronSource RewardedVideo.
 */

public class IronSourceRewardedVideo2 extends DGAdRewardedVideoCustomEvent implements ISDemandOnlyRewardedVideoListener {
    /**
     * Instance id this adapter answers for; callbacks carrying any other id are dropped.
     */
    private String mInstanceId = null;

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public String sdkPlacementId(Map<String, Object> info) {
        // Read from the map on the first call and cached; after that the argument is ignored until
        // a load overwrites the field.
        if (mInstanceId == null || mInstanceId.isEmpty()) {
            mInstanceId = DGIronSource.getInstanceId(info);
        }
        return mInstanceId;
    }

    @Override
    public void loadRewardedVideo(
            Context context,
            final DGAdRewardedVideoCustomEventListener listener,
            Map<String, Object> info) {
        setAdListener(listener);
        DGIronSource.initGDPRConsent();
        // Needs a non-null context and a map that passes DGIronSource's rewarded-video validation;
        // otherwise ADAPTER_CONFIGURATION_ERROR is reported.
        if (context != null && DGIronSource.validateRewardedVideo(info)) {
            mInstanceId = DGIronSource.getInstanceId(info);
            if (!DGIronSource.isRewardedVideoInited()) {
                String appKey = DGIronSource.getAppKey(info);
                // Only the app key is passed here. Initialization needs an Activity, so when it is
                // pending the context passed in must be one or the cast throws.
                DGIronSource.initRewardedVideo((Activity) context, appKey);
            }
            // Registering before the load ensures the availability callback for this id reaches
            // this adapter.
            DGIronSource.getInstance().setRewardedVideoListener(mInstanceId, this);
            DGIronSource.getInstance().loadRewardedVideo(mInstanceId);
        }
        else {
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    public boolean isReady() {
        // Asks the SDK directly and caches nothing, so the answer reflects current availability
        // for this id.
        return mInstanceId != null && IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceId);
    }

    @Override
    public void show() {
        if (isReady()) {
            // Registers again before showing, so the playback callbacks for this id reach this
            // adapter.
            DGIronSource.getInstance().setRewardedVideoListener(mInstanceId, this);
            IronSource.showISDemandOnlyRewardedVideo(mInstanceId);
        }
        else {
            DGAdLog.e("IronSourceRewardedVideo2 is not Ready!");
            if (getAdListener() != null) {
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Passes null for this id to unregister; mInstanceId keeps its value.
        DGIronSource.getInstance().setRewardedVideoListener(mInstanceId, null);
    }

    //RewardVideo Listener

    @Override
    public void onRewardedVideoAvailabilityChanged(String inInstanceId, boolean available) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            // The SDK signals loading through availability changes, so true becomes load success
            // and false becomes NO_FILL. A false after an earlier success therefore reports a load
            // failure.
            if (available) {
                getAdListener().onRewardedVideoLoadSuccess();
            }
            else {
                getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.NO_FILL);
            }
        }
    }

    @Override
    public void onRewardedVideoAdOpened(String inInstanceId) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoStarted();
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String inInstanceId) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClosed();
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String inInstanceId, Placement placement) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            // The reward grant is what the mediation listener receives as completion.
            getAdListener().onRewardedVideoCompleted();
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String inInstanceId, IronSourceError error) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            // The IronSource error is not mapped; every show failure is reported as
            // VIDEO_PLAYBACK_ERROR.
            getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String inInstanceId, Placement placement) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClicked();
        }
    }
}
