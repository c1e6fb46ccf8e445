/*
 * Formats each message with String.format and writes it to Android's log under the tag "DGAd", at
 * debug, verbose or error level.
 */
package com.ixnotia.admediation.common;

import android.util.Log;

public class DGAdLog {
    private static final String TAG = "DGAd";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
