package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 * One platform of a placement: it loads and shows that platform's ad with the placement's info.
 */
public abstract class DGAdAdapter {
    private final String mPlatformId;
    private final Map<String, Object> mInfo;
    private final DGAdType mAdType;
    private boolean mInvalidated = false;

    protected DGAdAdapter(String platformId, Map<String, Object> info, DGAdType adType) {
        mPlatformId = platformId;
        mInfo = info;
        mAdType = adType;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public Map<String, Object> getInfo() {
        return mInfo;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public boolean isInvalidated() {
        return mInvalidated;
    }

    /**
     * Releases the platform's ad; the placement then treats this adapter as failed.
     */
    public void invalidate() {
        mInvalidated = true;
        onInvalidate();
    }

    protected abstract void onInvalidate();

    public abstract void load(Context context);
}
