/*
 * Stand-in for the DiguoGameShow device helper (not served). There is no Google advertising id
 * service here, so the id read back is null, on the main thread, as the library reports a device
 * without one.
 */
package com.degoo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FGHelper {
    private static String sDeviceId;

    public static void getGoogleAdId(Context context, final FGOnDeviceIdsRead callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onGoogleAdIdRead(null);
            }
        });
    }

    public static void setDeviceIdEx(String deviceId) {
        sDeviceId = deviceId;
    }

    static String getDeviceIdEx() {
        return sDeviceId;
    }
}
