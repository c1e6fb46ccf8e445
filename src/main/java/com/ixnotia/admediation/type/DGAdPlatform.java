/*
 * Ad platforms, each assigned its own bit so that one long mask can select several of them at
 * once. isPlatformHit tests whether a platform's bit is in a mask, and Unknown (0) never matches
 * any mask.
 */
package com.ixnotia.admediation.type;

public enum DGAdPlatform {
    Unknown(0),
    Adsense(1 << 0),
    Facebook(1 << 1),
    IronSource(1 << 2),
    Tapjoy(1 << 3),
    Mopub(1 << 4),
    Unity(1 << 5),
    Vungle(1 << 6),
    Chartboost(1 << 7),
    Mmedia(1 << 8),
    Adcolony(1 << 9),
    MobVista(1 << 10),
    Tencent(1 << 11),
    Inmobi(1 << 12),
    IronSource2(1 << 13);

    private final long mValue;

    DGAdPlatform(long value) {
        mValue = value;
    }

    public long getValue() {
        return mValue;
    }

    public boolean isPlatformHit(long include) {
        // For example, include 6 (binary 110) hits the values 2 and 4 but not 1.
        return (mValue & include) != 0;
    }

}
