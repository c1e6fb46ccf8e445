/*
 * Keeps the mediation JSON in a static that starts as an empty object. Lookups made before init,
 * or after a failed read, fall back to defaults: an Unknown platform, a null type, an empty id
 * list or an empty info map. init replaces the whole object, and each call re-reads the asset.
 * Each lookup walks placements, then the placement id, then platforms, without caching.
 * DGAdPlacement and the adapters query this class, so init should run before placements load or
 * adapters are built.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mediation settings, read once from the admediation.json asset: "platforms" names the
 * DGAdPlatform of each platform id, and "placements" gives each placement its "type" and, under
 * "platforms", the info map of each of its platforms.
 */
public class DGAdConfig {
    private static final String CONFIG_ASSET = "admediation.json";

    /**
     * Starts as an empty object rather than null, so the lookups work safely before init.
     */
    private static JSONObject sConfig = new JSONObject();

    public static void init(Context context) {
        try {
            InputStream is = context.getAssets().open(CONFIG_ASSET);
            sConfig = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
            is.close();
        } catch (IOException | JSONException e) {
            // If the read fails, the previous config, or the empty default, stays in place.
            e.printStackTrace();
        }
    }

    public static DGAdPlatform getAdPlatform(String platformId) {
        JSONObject platforms = sConfig.optJSONObject("platforms");
        String name = platforms == null ? null : platforms.optString(platformId, null);
        try {
            // The name must match an enum constant exactly. An absent or unmatched name maps to
            // Unknown instead of throwing.
            return name == null ? DGAdPlatform.Unknown : DGAdPlatform.valueOf(name);
        } catch (IllegalArgumentException e) {
            return DGAdPlatform.Unknown;
        }
    }

    private static JSONObject getPlacement(String placementId) {
        JSONObject placements = sConfig.optJSONObject("placements");
        JSONObject placement = placements == null ? null : placements.optJSONObject(placementId);
        // A missing placement becomes an empty object, so the callers below need no null checks.
        return placement == null ? new JSONObject() : placement;
    }

    public static DGAdType getAdType(String placementId) {
        String type = getPlacement(placementId).optString("type", null);
        // Unlike getAdPlatform, an unrecognised type name is not caught, and valueOf throws
        // IllegalArgumentException.
        return type == null ? null : DGAdType.valueOf(type);
    }

    public static List<String> getPlatformIds(String placementId) {
        List<String> ids = new ArrayList<>();
        JSONObject platforms = getPlacement(placementId).optJSONObject("platforms");
        if (platforms != null) {
            Iterator<String> keys = platforms.keys();
            while (keys.hasNext()) {
                ids.add(keys.next());
            }
        }
        return ids;
    }

    /**
     * Strings stay strings; a list becomes an ArrayList of its strings.
     */
    public static Map<String, Object> getPlatformInfo(String placementId, String platformId) {
        Map<String, Object> info = new HashMap<>();
        JSONObject platforms = getPlacement(placementId).optJSONObject("platforms");
        JSONObject json = platforms == null ? null : platforms.optJSONObject(platformId);
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For example, {"ids":["a","b"],"appId":"x"} yields ids mapped to an ArrayList of
                // a and b, and appId mapped to "x". A number such as 5 becomes "5", and a nested
                // object becomes its JSON text.
                JSONArray list = json.optJSONArray(key);
                if (list != null) {
                    ArrayList<String> values = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        values.add(list.optString(i));
                    }
                    info.put(key, values);
                } else {
                    info.put(key, json.optString(key));
                }
            }
        }
        return info;
    }
}
