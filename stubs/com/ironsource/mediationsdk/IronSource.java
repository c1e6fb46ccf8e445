/*
 * Stand-in for the IronSource SDK's demand-only calls (an ad service, not served). It always
 * fills: an interstitial instance is ready as soon as it is loaded, and after the rewarded video
 * init the app's default instance "0" reports a video available, on the main thread. A load that
 * comes before the interstitial listener is set is reported to that listener once it is set.
 * Showing calls the listener back in the SDK's order.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    private static final String DEFAULT_INSTANCE_ID = "0";

    private static ISDemandOnlyInterstitialListener sInterstitialListener;
    private static ISDemandOnlyRewardedVideoListener sRewardedVideoListener;
    private static final Set<String> sReadyInterstitials = new HashSet<>();
    private static final Set<String> sUnreportedInterstitials = new HashSet<>();
    private static final Set<String> sAvailableVideos = new HashSet<>();
    private static Boolean sConsent;

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static Boolean getConsent() {
        return sConsent;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        List<String> unreported = new ArrayList<>();
        synchronized (sReadyInterstitials) {
            sInterstitialListener = listener;
            if (listener != null) {
                unreported.addAll(sUnreportedInterstitials);
                sUnreportedInterstitials.clear();
            }
        }
        for (String instanceId : unreported) {
            listener.onInterstitialAdReady(instanceId);
        }
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    /**
     * Unlike the real SDK, which registers the app key with its server, this stub ignores the
     * activity and the key.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT adUnit : adUnits) {
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                synchronized (sAvailableVideos) {
                    sAvailableVideos.add(DEFAULT_INSTANCE_ID);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (sRewardedVideoListener != null) {
                            sRewardedVideoListener.onRewardedVideoAvailabilityChanged(DEFAULT_INSTANCE_ID, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * These lifecycle calls are empty here, whereas the real SDK needs them to follow the
     * activity's lifecycle.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        synchronized (sReadyInterstitials) {
            return sReadyInterstitials.contains(instanceId);
        }
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener listener;
        synchronized (sReadyInterstitials) {
            sReadyInterstitials.add(instanceId);
            listener = sInterstitialListener;
            if (listener == null) {
                sUnreportedInterstitials.add(instanceId);
            }
        }
        if (listener != null) {
            listener.onInterstitialAdReady(instanceId);
        }
    }

    /**
     * Unlike the real SDK, which reports onInterstitialAdShowFailed for an instance that is not
     * ready, this stub shows any instance.
     */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        synchronized (sReadyInterstitials) {
            sReadyInterstitials.remove(instanceId);
        }
        if (sInterstitialListener != null) {
            sInterstitialListener.onInterstitialAdOpened(instanceId);
            sInterstitialListener.onInterstitialAdShowSucceeded(instanceId);
            sInterstitialListener.onInterstitialAdClosed(instanceId);
        }
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        synchronized (sAvailableVideos) {
            return sAvailableVideos.contains(instanceId);
        }
    }

    /**
     * The video plays to its end; the next one is available at once.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        // There is no availability check here, unlike the real SDK, which reports
        // onRewardedVideoAdShowFailed when no video is available.
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoAdOpened(instanceId);
            sRewardedVideoListener.onRewardedVideoAdRewarded(instanceId, new Placement("DefaultRewardedVideo"));
            sRewardedVideoListener.onRewardedVideoAdClosed(instanceId);
        }
    }
}
