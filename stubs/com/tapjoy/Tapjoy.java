/*
 * Stand-in for the Tapjoy SDK (an ad service, not served): connect succeeds with any SDK key.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
    private static boolean sConnected = false;
    private static TJVideoListener sVideoListener;

    public static boolean isConnected() {
        return sConnected;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        sConnected = sdkKey != null && !sdkKey.isEmpty();
        if (sConnected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
        return sConnected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setVideoListener(TJVideoListener listener) {
        sVideoListener = listener;
    }

    static TJVideoListener getVideoListener() {
        return sVideoListener;
    }
}
