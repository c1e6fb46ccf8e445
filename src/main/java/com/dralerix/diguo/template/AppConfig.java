/*
 * Reads one float setting from the manifest meta-data and rotates through an array of promotion
 * entries loaded once from a JSON asset. The rotation position is stored in SharedPreferences, so
 * it survives restarts. The field getters read the entry at the stored index modulo the list
 * length, and setCurrentCustomCBShowed advances that index. Every call gets its Context by casting
 * the handler held by PubShareService, so that handler must be set, and must be a Context, before
 * any of these methods run.
 */
package com.dralerix.diguo.template;

import android.content.Context;
import android.content.SharedPreferences;

import com.tinypiece.android.common.app.FAppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game settings: the banner show time from the manifest meta-data, and the custom Chartboost
 * entries from the custom_cb.json asset, used in turn.
 */
public class AppConfig {
    private static final String HBANNER_SHOW_TIME_META_DATA_KEY = "HBanner_ShowTime";
    private static final String CUSTOM_CB_ASSET = "custom_cb.json";
    private static final String kCustomCBIndex = "AppConfig_customCBIndex";

    private static JSONArray sCustomCBList;

    private static Context getContext() {
        return (Context) PubShareService.getInstance().getGameHandler();
    }

    public static float getHBannerShowTime() {
        // The meta-data value is parsed as is; a non-numeric value throws NumberFormatException.
        return Float.parseFloat(FAppUtil.getMetaData(getContext(), HBANNER_SHOW_TIME_META_DATA_KEY));
    }

    private static JSONArray getCustomCBList() {
        if (sCustomCBList == null) {
            try {
                InputStream is = getContext().getAssets().open(CUSTOM_CB_ASSET);
                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole asset as one token.
                sCustomCBList = new JSONArray(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
                is.close();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // A missing or malformed asset is cached as an empty list, so it is not read again
                // and every getter returns null.
                sCustomCBList = new JSONArray();
            }
        }
        return sCustomCBList;
    }

    private static SharedPreferences getPreferences() {
        // The same string names both the preferences file and the index key inside it.
        return getContext().getSharedPreferences(kCustomCBIndex, Context.MODE_PRIVATE);
    }

    /**
     * The entry in use: the one after the last shown, starting again from the first.
     */
    private static String getCurrentCustomCBValue(String key) {
        JSONArray list = getCustomCBList();
        if (list.length() == 0) {
            return null;
        }
        // The modulo keeps a stored index in range even if the asset now holds fewer entries; for
        // example, a stored 5 with 3 entries selects entry 2.
        JSONObject entry = list.optJSONObject(getPreferences().getInt(kCustomCBIndex, 0) % list.length());
        // A key absent from the entry yields null rather than an empty string.
        return entry.optString(key, null);
    }

    public static void setCurrentCustomCBShowed() {
        int index = getPreferences().getInt(kCustomCBIndex, 0) + 1;
        // The stored index wraps, so with 3 entries 2 becomes 0. Math.max(1, ...) avoids a modulo
        // by zero when the list is empty, and then 0 is stored.
        getPreferences().edit().putInt(kCustomCBIndex, index % Math.max(1, getCustomCBList().length())).apply();
    }

    public static String getCustomCBDataTheId() {
        return getCurrentCustomCBValue("theId");
    }

    public static String getCustomCBDataBundleId() {
        return getCurrentCustomCBValue("bundleId");
    }

    public static String getCustomCBDataName() {
        return getCurrentCustomCBValue("name");
    }

    public static String getCustomCBDataStoreURL() {
        return getCurrentCustomCBValue("storeURL");
    }

    public static String getCustomCBDataLocalImagePath() {
        return getCurrentCustomCBValue("localImagePath");
    }
}
