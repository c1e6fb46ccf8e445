/*
 * Holds process-wide atomic flags for whether Google Mobile Ads and Audience Network have been
 * initialized, so callers using getAndSet initialize each SDK at most once.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tags of init state for mediationSdks, for a quickly check.
 */

public class SDKInitialState {
    public static AtomicBoolean isAdmobInitialized = new AtomicBoolean(false);
    public static AtomicBoolean isFacebookInitialized = new AtomicBoolean(false);

    public static void checkFacebookInit(Context context) {
        if (!isFacebookInitialized.getAndSet(true)) {
            AudienceNetworkAds.initialize(context);
        }
    }
}
