/*
 * Adapts the Google Mobile Ads rewarded-video API to the mediation layer's rewarded-video custom
 * event. loadRewardedVideo initializes MobileAds once per process and registers a lifecycle
 * listener that forwards activity resume and pause to the ad. It then replaces any earlier ad
 * instance and starts a load, and an SDK listener turns SDK callbacks into calls on the listener
 * set with setAdListener. isReady and show read both the ad instance and mHasVideoAvailable, which
 * the load callback sets and show clears. onInvalidate undoes the load's setup: it detaches and
 * destroys the ad, drops the context and listener, and unregisters the lifecycle listener.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;

public class GooglePlayServicesRewardedVideo extends DGAdRewardedVideoCustomEvent {
    /**
     * Key in the info map for the optional app id given to MobileAds.initialize; when it is
     * missing or empty, the overload without an app id is called instead.
     */
    public static final String APP_ID_KEY = "platform_app_id";

    /**
     * Key whose presence alone makes the extras valid; its value is the ad unit id passed to
     * loadAd.
     */
    public static final String UNIT_ID_KEY = "platform_id";

    private RewardedVideoAd mRewardedVideo = null;

    private Context mContext = null;
    private DGAdLifecycleManager.DGAdLifecycleListener mLifecycleListener = null;
    /**
     * True once a load is reported, whether by the SDK callback or because the instance was
     * already loaded. Each load, show and invalidate resets it, and isReady relies on it off the
     * main thread.
     */
    boolean mHasVideoAvailable = false;
    /**
     * Unit id from the last valid load; once it is non-empty, sdkPlacementId returns it and
     * ignores the map.
     */
    String mUnitId = null;

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public String sdkPlacementId(Map<String, Object> info) {
        // Before any valid load, a map without the unit key yields null rather than throwing.
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        }
        return info.containsKey(UNIT_ID_KEY) ? (String)info.get(UNIT_ID_KEY) : null;
    }

    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(UNIT_ID_KEY);
    }

    @Override
    public void loadRewardedVideo(
            Context context,
            final DGAdRewardedVideoCustomEventListener listener,
            Map<String, Object> info) {
        mContext = context;
        setAdListener(listener);
        // Both a context and the unit id key are required; otherwise the else branch reports
        // ADAPTER_CONFIGURATION_ERROR.
        if (context != null && extrasAreValid(info)) {
            mUnitId = (String)info.get(UNIT_ID_KEY);
            // getAndSet flips the shared flag atomically, so only the first load in the process
            // initializes MobileAds, even when calls overlap. Later loads skip initialization
            // whatever app id they carry.
            if (!SDKInitialState.isAdmobInitialized.getAndSet(true)) {
                String appId = (String) info.get(APP_ID_KEY);
                if (TextUtils.isEmpty(appId)) {
                    DGAdLog.d("MobileAds.initialize...");
                    MobileAds.initialize(context);
                }
                else {
                    DGAdLog.d("MobileAds.initialize with appid=%s ...", appId);
                    MobileAds.initialize(context, appId);
                }
            }
            // Registered once and kept across loads. It reads mRewardedVideo when each callback
            // fires, so it always targets the current instance and does nothing after the instance
            // is nulled.
            if (mLifecycleListener == null) {
                mLifecycleListener = new DGAdLifecycleListenerDef(){
                    @Override
                    public void onResume(@NonNull Activity activity) {
                        if(mRewardedVideo != null){
                            mRewardedVideo.resume(activity);
                        }
                        super.onResume(activity);
                    }

                    @Override
                    public void onPause(@NonNull Activity activity) {
                        if(mRewardedVideo != null){
                            mRewardedVideo.pause(activity);
                        }
                        super.onPause(activity);
                    }
                };
                DGAdLifecycleManager.getInstance().addListener(mLifecycleListener);
            }
            // The old instance's listener is detached before destroy, so none of its late
            // callbacks can reach the current ad listener.
            if (mRewardedVideo != null) {
                mRewardedVideo.setRewardedVideoAdListener(null);
                mRewardedVideo.destroy(mContext);
                mRewardedVideo = null;
            }
            // Cleared before the new listener is attached, so a flag left from the previous ad
            // cannot make isReady report true.
            mHasVideoAvailable = false;
            mRewardedVideo = MobileAds.getRewardedVideoAdInstance(context);
            mRewardedVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    mHasVideoAvailable = true;
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoLoadSuccess();
                    }
                }

                // Opening is not forwarded; the start is reported from onRewardedVideoStarted.
                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoStarted();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoClosed();
                    }
                }

                // The reward grant, not the end of playback, is what the mediation listener
                // receives as completion.
                @Override
                public void onRewarded(RewardItem rewardItem) {
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoCompleted();
                    }
                }

                // Leaving the application is reported to the mediation layer as a click.
                @Override
                public void onRewardedVideoAdLeftApplication() {
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoClicked();
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    if (getAdListener() != null) {
                        // ConvertError.fromAdmob maps the SDK's integer code to the mediation
                        // error type.
                        getAdListener().onRewardedVideoLoadFailure(ConvertError.fromAdmob(errorCode));
                    }
                }

                // Not forwarded, because completion is already signalled from onRewarded.
                @Override
                public void onRewardedVideoCompleted() {
                }
            });
            // If the instance obtained already holds a loaded ad, success is reported at once and
            // no new request is made.
            if (mRewardedVideo.isLoaded()) {
                mHasVideoAvailable = true;
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoLoadSuccess();
                }
            }
            else {
                mRewardedVideo.loadAd(mUnitId, new AdRequest.Builder().build());
                DGAdLog.d("GooglePlayServicesRewardedVideo loadAd with unitId:%s", mUnitId);
            }
        }
        else {
            // The two checks run separately, so the log names every reason the load was rejected.
            if (context == null) {
                DGAdLog.e("GooglePlayServicesRewardedVideo context is null!");
            }
            if (!extrasAreValid(info)) {
                DGAdLog.e("GooglePlayServicesRewardedVideo extras invalid:%s", info.toString());
            }
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    public boolean isReady() {
        // The SDK instance is queried only on the main thread. Other threads get the cached flag,
        // which can be stale if the ad expired or was shown elsewhere.
        boolean isMainThread = Looper.getMainLooper().equals(Looper.myLooper());
        if (isMainThread) {
            return mRewardedVideo != null && mRewardedVideo.isLoaded();
        }
        return mRewardedVideo != null && mHasVideoAvailable;
    }

    @Override
    public void show() {
        if (isReady()) {
            // Cleared before showing, so a later isReady call from a background thread reports not
            // ready until another load succeeds.
            mHasVideoAvailable = false;
            mRewardedVideo.show();
        }
        else {
            if (mRewardedVideo == null) {
                DGAdLog.e("mRewardedVideo is null!");
            }
            else {
                DGAdLog.e("mRewardedVideo is not Ready!");
            }
            if (getAdListener() != null) {
                // Whether the instance is missing or simply not loaded, the caller sees
                // VIDEO_NOT_AVAILABLE.
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        mHasVideoAvailable = false;
        if (mRewardedVideo != null) {
            mRewardedVideo.setRewardedVideoAdListener(null);
            mRewardedVideo.destroy(mContext);
            mRewardedVideo = null;
        }
        // The context is cleared only after destroy, because destroy needs it.
        mContext = null;
        setAdListener(null);
        if (mLifecycleListener != null) {
            DGAdLifecycleManager.getInstance().removeListener(mLifecycleListener);
            mLifecycleListener = null;
        }
    }
}
