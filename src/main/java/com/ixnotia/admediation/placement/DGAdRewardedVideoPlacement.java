/*
 * A rewarded-video ad placement that builds one adapter per platform, shows a cached adapter on
 * request, and receives each adapter's lifecycle callbacks. Load success, load failure and expiry
 * are passed to the cache manager. Fill, impression, click, completion, failure to play and
 * disappearance are forwarded to mListener when one is set. showAD and showADByPlatforms pop an
 * adapter from the cache and make it the current adapter, and a playback error or close clears it.
 * Invalidated adapters from the base lookup are reported as load failures and then treated as
 * absent.
 */
package com.ixnotia.admediation.placement;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdRewardedVideoAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdRewardedVideoPlacement extends DGAdPlacement implements DGAdRewardedVideoAdapter.DGAdRewardedVideoAdapterListener {
    /**
     * Cleared whenever a new adapter is shown and set by onRewardedVideoClicked. Both writes are
     * in this class.
     */
    private boolean mClicked = false;

    public DGAdRewardedVideoPlacement(String placementId) {
        super(placementId);
    }

    private void showAdapter(DGAdAdapter adapter) {
        // A null from the cache, meaning nothing is loaded or nothing matches, shows nothing and
        // leaves mClicked and the current adapter untouched.
        if (adapter != null) {
            mClicked = false;
            setCurrentAdapter(adapter);
            ((DGAdRewardedVideoAdapter) adapter).show();
        }
    }

    @Override
    public void showAD(boolean hideSystemUI) {
        // Passes false to the base class whatever hideSystemUI says.
        super.showAD(false);
        showAdapter(getCacheMgr().popCache());
    }

    @Override
    public void showADByPlatforms(long include) {
        super.showADByPlatforms(include);
        // Unlike showAD, only cached adapters matching the include value are considered.
        showAdapter(getCacheMgr().popCacheByIncluding(include));
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        // An invalidated adapter is first reported through onRewardedVideoLoadFailure with
        // ADAPTER_NOT_FOUND, so the cache manager records the failure. The caller then gets null,
        // as if no adapter existed.
        if (adapter != null && adapter.isInvalidated()) {
            onRewardedVideoLoadFailure((DGAdRewardedVideoAdapter) adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            return null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(final String platformId) {
        DGAdConfig.getAdPlatform(platformId);
        Map<String, Object> pinfo = getPlatformInfo(platformId);
        // This placement is registered as the adapter's listener, so the adapter's callbacks
        // arrive in the methods below.
        return new DGAdRewardedVideoAdapter(platformId, pinfo, getAdtype(), this);
    }

    @Override
    public void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoLoadSuccess:%s", adapter.getPlatformId());
        // The cache is updated before the listener hears of the fill, so the ad is already cached
        // by the time listeners react.
        if (getCacheMgr() != null) {
            getCacheMgr().onAdRequestLoaded(adapter);
        }
        if (mListener != null) {
            mListener.onPlacementFilled(this, adapter.getPlatformId());
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onRewardedVideoLoadFailure:%s error:%s", adapter.getPlatformId(), errorCode);
        if (getCacheMgr()!=null) {
            getCacheMgr().onAdRequestFailed(adapter, errorCode.toString());
        }
    }

    @Override
    public void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoStarted:%s", adapter.getPlatformId());
        if (mListener != null) {
            // The start of playback is reported as the impression, with null as the third
            // argument.
            mListener.onPlacementImpression(this, adapter.getPlatformId(), null);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onRewardedVideoPlaybackError:%s error:%s", adapter.getPlatformId(), errorCode);
        if (mListener != null) {
            mListener.onRewardedVideoDidFailToPlay(this, adapter.getPlatformId());
        }
        // An error or a close clears the current adapter. Completion and click leave it set.
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClicked:%s", adapter.getPlatformId());
        mClicked = true;

        if (mListener != null) {
            mListener.onPlacementClick(this, adapter.getPlatformId(), null);
        }
    }

    @Override
    public void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClosed:%s", adapter.getPlatformId());

        if (mListener != null) {
            mListener.onRewardedVideoDidDisappear(this, adapter.getPlatformId());
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoCompleted:%s", adapter.getPlatformId());
        if (mListener != null) {
            mListener.onRewardedVideoPlayCompleted(this, adapter.getPlatformId());
        }
    }

    @Override
    public void onRewardedVideoExpired(final DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoExpired:%s", adapter.getPlatformId());
        // Expiry goes only to the cache manager, and no listener is told.
        getCacheMgr().onCacheExpired(adapter);
    }
}
