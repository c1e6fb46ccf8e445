package com.ixnotia.admediation.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tinypiece.android.common.app.FAppUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DGAdUtils {
    /**
     * The countries where the GDPR applies: the EU, the EEA and the United Kingdom.
     */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    public static boolean fallUnderGDPR() {
        return GDPR_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    public static void runOnUIThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static String getMetaData(Context context, String key) {
        return FAppUtil.getMetaData(context, key);
    }
}
