/*
 * Stand-in for the Chartboost SDK (an ad service, not served). It keeps a record of every call;
 * once started, every location is cached. Showing an interstitial reports it displayed, and a
 * back press closes the one on screen.
 */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    private static final List<String> sCalls = new ArrayList<>();
    private static ChartboostDelegate sDelegate;
    private static boolean sStarted = false;
    private static String sShowingLocation;

    /**
     * Every call so far, in order.
     */
    public static List<String> getCalls() {
        return sCalls;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sCalls.add("startWithAppId " + appId + " " + appSignature);
        sStarted = appId != null && appSignature != null;
        sShowingLocation = null;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sCalls.add("setDelegate");
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) {
        sCalls.add("onCreate");
    }

    public static void onStart(Activity activity) {
        sCalls.add("onStart");
    }

    public static void onResume(Activity activity) {
        sCalls.add("onResume");
    }

    public static void onPause(Activity activity) {
        sCalls.add("onPause");
    }

    public static void onStop(Activity activity) {
        sCalls.add("onStop");
    }

    public static boolean hasInterstitial(String location) {
        sCalls.add("hasInterstitial " + location);
        return sStarted;
    }

    public static void showInterstitial(String location) {
        sCalls.add("showInterstitial " + location);
        if (sStarted && sShowingLocation == null) {
            sShowingLocation = location;
            if (sDelegate != null) {
                sDelegate.didDisplayInterstitial(location);
            }
        }
    }

    /**
     * Closes the interstitial on screen and returns true; false when none is showing.
     */
    public static boolean onBackPressed() {
        sCalls.add("onBackPressed");
        if (sShowingLocation == null) {
            return false;
        }
        String location = sShowingLocation;
        sShowingLocation = null;
        if (sDelegate != null) {
            sDelegate.didDismissInterstitial(location);
        }
        return true;
    }
}
