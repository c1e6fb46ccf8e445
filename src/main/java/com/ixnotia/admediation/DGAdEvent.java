/*
 * Keeps a class-wide list of receivers. build makes an event whose fields never change, and
 * dispatch delivers it to each receiver registered at that moment. Receivers stay registered until
 * removed, so anything added must eventually be removed to stop getting events.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ad that became ready without an adapter asking for it, broadcast to the registered
 * receivers.
 */
public class DGAdEvent {

    public interface DGAdEventReceiver {
        void onAdEvent(DGAdEvent event);
    }

    /**
     * Guarded by the class lock, which the synchronized static methods and dispatch's block share.
     */
    private static final List<DGAdEventReceiver> sReceivers = new ArrayList<>();

    private final DGAdType mAdType;
    private final DGAdPlatform mPlatform;
    private final Map<String, String> mInfo;

    private DGAdEvent(DGAdType adType, DGAdPlatform platform, Map<String, String> info) {
        mAdType = adType;
        mPlatform = platform;
        mInfo = info;
    }

    public static DGAdEvent build(DGAdType adType, DGAdPlatform platform, Map<String, String> info) {
        return new DGAdEvent(adType, platform, info);
    }

    public static synchronized void addReceiver(DGAdEventReceiver receiver) {
        // Duplicates are not filtered. A receiver added twice gets each event twice, and each
        // remove takes out one occurrence.
        sReceivers.add(receiver);
    }

    public static synchronized void removeReceiver(DGAdEventReceiver receiver) {
        sReceivers.remove(receiver);
    }

    public void dispatch() {
        List<DGAdEventReceiver> receivers;
        synchronized (DGAdEvent.class) {
            // Copying under the lock means receivers can add or remove themselves during dispatch
            // without a ConcurrentModificationException. The callbacks then run outside the lock.
            receivers = new ArrayList<>(sReceivers);
        }
        for (DGAdEventReceiver receiver : receivers) {
            receiver.onAdEvent(this);
        }
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public Map<String, String> getInfo() {
        return mInfo;
    }
}
