/*
 * Subclasses supply buildAdapter. loadAD asks DGAdConfig for the placement's platform ids, gets or
 * builds one adapter per id, and calls load on each. The cache manager then holds the adapters
 * that loaded, oldest first, and popCache or popCacheByIncluding hands them out for showing. The
 * base showAD and showADByPlatforms only log, so subclasses do the showing and notify the
 * listener, which callers set.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One placement of the settings: its platforms' adapters, the cache of those that loaded, and the
 * listener that hears what happens to its ads.
 */
public abstract class DGAdPlacement {

    public interface DGAdPlacementListener {
        void onPlacementFilled(DGAdPlacement placement, String platformId);

        void onPlacementImpression(DGAdPlacement placement, String platformId, Map<String, String> info);

        void onPlacementClick(DGAdPlacement placement, String platformId, Map<String, String> info);

        void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platformId);

        void onRewardedVideoDidDisappear(DGAdPlacement placement, String platformId);

        void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platformId);
    }

    /**
     * The adapters that loaded an ad, in the order they loaded.
     */
    public static class DGAdCacheManager {
        private final List<DGAdAdapter> mCache = new ArrayList<>();

        public synchronized void onAdRequestLoaded(DGAdAdapter adapter) {
            // A repeated load report is ignored, so each adapter appears at most once.
            if (!mCache.contains(adapter)) {
                mCache.add(adapter);
            }
        }

        public synchronized void onAdRequestFailed(DGAdAdapter adapter, String error) {
            mCache.remove(adapter);
        }

        public synchronized void onCacheExpired(DGAdAdapter adapter) {
            mCache.remove(adapter);
        }

        public synchronized DGAdAdapter popCache() {
            // Returns the adapter that loaded earliest, or null when nothing is cached.
            return mCache.isEmpty() ? null : mCache.remove(0);
        }

        /**
         * The first cached adapter whose platform is in the include mask, or null.
         */
        public synchronized DGAdAdapter popCacheByIncluding(long include) {
            for (DGAdAdapter adapter : mCache) {
                // Adapters are tested in load order against the include bit mask. Removing inside
                // the for-each is only safe because the method returns straight after.
                if (DGAdConfig.getAdPlatform(adapter.getPlatformId()).isPlatformHit(include)) {
                    mCache.remove(adapter);
                    return adapter;
                }
            }
            return null;
        }
    }

    private final String mPlacementId;
    /**
     * Protected so subclasses can report fills, impressions, clicks and rewarded outcomes; it may
     * be null if setListener was never called.
     */
    protected DGAdPlacementListener mListener;
    private final DGAdCacheManager mCacheMgr = new DGAdCacheManager();
    /**
     * One adapter per platform id, reused for every later load of this placement.
     */
    private final Map<String, DGAdAdapter> mAdapters = new HashMap<>();
    private DGAdAdapter mCurrentAdapter;

    public DGAdPlacement(String placementId) {
        mPlacementId = placementId;
    }

    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
    }

    public DGAdCacheManager getCacheMgr() {
        return mCacheMgr;
    }

    public DGAdType getAdtype() {
        return DGAdConfig.getAdType(mPlacementId);
    }

    public Map<String, Object> getPlatformInfo(String platformId) {
        return DGAdConfig.getPlatformInfo(mPlacementId, platformId);
    }

    /**
     * Lets subclasses record which adapter they are showing.
     */
    protected void setCurrentAdapter(DGAdAdapter adapter) {
        mCurrentAdapter = adapter;
    }

    /**
     * Asks every platform of this placement for an ad; each one that loads fills the cache.
     */
    public void loadAD(Context context) {
        for (String platformId : DGAdConfig.getPlatformIds(mPlacementId)) {
            DGAdAdapter adapter = adapterForPlatform(platformId);
            // buildAdapter may return null for platforms the subclass cannot serve, and those ids
            // are skipped.
            if (adapter != null) {
                adapter.load(context);
            }
        }
    }

    /**
     * The base version only logs and ignores hideSystemUI; subclasses override it to show an ad.
     */
    public void showAD(boolean hideSystemUI) {
        DGAdLog.d("showAD placement:%s", mPlacementId);
    }

    public void showADByPlatforms(long include) {
        DGAdLog.d("showADByPlatforms placement:%s include:%d", mPlacementId, include);
    }

    /**
     * The adapter made for this platform, built on first use.
     */
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = mAdapters.get(platformId);
        if (adapter == null) {
            adapter = buildAdapter(platformId);
            // A null from buildAdapter is stored as well, but get still returns null, so
            // buildAdapter runs again on the next call for that id.
            mAdapters.put(platformId, adapter);
        }
        return adapter;
    }

    public abstract DGAdAdapter buildAdapter(String platformId);
}
