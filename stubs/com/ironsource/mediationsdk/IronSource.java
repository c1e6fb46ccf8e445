/*
 * Stand-in for the IronSource SDK's demand-only calls (an ad service, not served). It always
 * fills: an interstitial instance is ready as soon as it is loaded, and after the rewarded video
 * init the app's default instance "0" reports a video available. Showing calls the listener back
 * in the SDK's order.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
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
    private static final Set<String> sAvailableVideos = new HashSet<>();
    private static Boolean sConsent;

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static Boolean getConsent() {
        return sConsent;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT adUnit : adUnits) {
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                synchronized (sAvailableVideos) {
                    sAvailableVideos.add(DEFAULT_INSTANCE_ID);
                }
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAvailabilityChanged(DEFAULT_INSTANCE_ID, true);
                }
            }
        }
    }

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
        synchronized (sReadyInterstitials) {
            sReadyInterstitials.add(instanceId);
        }
        if (sInterstitialListener != null) {
            sInterstitialListener.onInterstitialAdReady(instanceId);
        }
    }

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
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoAdOpened(instanceId);
            sRewardedVideoListener.onRewardedVideoAdRewarded(instanceId, new Placement("DefaultRewardedVideo"));
            sRewardedVideoListener.onRewardedVideoAdClosed(instanceId);
        }
    }
}
