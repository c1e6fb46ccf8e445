/*
 * Stand-in for the DiguoGameShow library (an ad service, not served). Once started it caches its
 * alert data at once, and offers its start interstitial only when the delegate accepts one.
 */
package com.degoo.diguogameshow;

import android.app.Activity;
import android.util.Log;

public class DiguoGameShow {
    private static final String TAG = "DiguoGameShow";
    private static DiguoGameShowDelegate sDelegate;

    public static void startWithDelegate(Activity activity, DiguoGameShowDelegate delegate) {
        sDelegate = delegate;
    }

    public static void start() {
        Log.d(TAG, "start device " + FGHelper.getDeviceIdEx());
        if (sDelegate != null && sDelegate.shouldDisplayInterstitial()) {
            sDelegate.didDisplayStartInterstitial("start");
        }
    }

    public static void cacheAppConfig() {
        if (sDelegate != null) {
            sDelegate.didCacheAlertData();
        }
    }
}
