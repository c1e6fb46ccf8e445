/*
 * Picks a custom event class from the platform's DGAdPlatform when constructed. For any other
 * platform it has none, and load and show report ADAPTER_NOT_FOUND through the same callbacks a
 * real failure uses. load hands over the info map and this adapter as the callback. The overrides
 * below forward each custom-event callback to mListener with this adapter attached. Singleton
 * custom events are shared across adapters, which is why show re-points the listener first.
 */
package com.ixnotia.admediation.adapter;

import android.content.Context;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.FacebookRewardedVideo;
import com.ixnotia.admediation.GooglePlayServicesRewardedVideo;
import com.ixnotia.admediation.IronSourceRewardedVideo2;
import com.ixnotia.admediation.TapjoyRewardedVideo;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewarded video adapter: creates its platform's rewarded custom event, loads and shows it, and
 * passes the custom event's callbacks on to its listener.
 */
public class DGAdRewardedVideoAdapter extends DGAdAdapter implements DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener {

    public interface DGAdRewardedVideoAdapterListener {
        void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);

        void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);

        void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter);
    }

    /**
     * Custom events whose isSingleton() is true are made once per class and shared.
     */
    private static final Map<Class<?>, DGAdRewardedVideoCustomEvent> sSingletons = new HashMap<>();

    /**
     * Every forwarded callback dereferences this, so it must be non-null.
     */
    private final DGAdRewardedVideoAdapterListener mListener;
    private final DGAdRewardedVideoCustomEvent mCustomEvent;

    public DGAdRewardedVideoAdapter(String platformId, Map<String, Object> info, DGAdType adType,
                                    DGAdRewardedVideoAdapterListener listener) {
        super(platformId, info, adType);
        mListener = listener;
        // The platform comes from DGAdConfig. If config is not yet loaded, the platform is Unknown
        // and the adapter gets no custom event.
        mCustomEvent = createCustomEvent(DGAdConfig.getAdPlatform(platformId));
    }

    private static DGAdRewardedVideoCustomEvent createCustomEvent(DGAdPlatform platform) {
        DGAdRewardedVideoCustomEvent customEvent;
        switch (platform) {
            case Facebook:
                customEvent = new FacebookRewardedVideo();
                break;
            case Adsense:
                customEvent = new GooglePlayServicesRewardedVideo();
                break;
            case IronSource2:
                customEvent = new IronSourceRewardedVideo2();
                break;
            case Tapjoy:
                customEvent = new TapjoyRewardedVideo();
                break;
            default:
                // Unlisted platforms, Unknown included, get null, and nothing is cached for them.
                return null;
        }
        // A new instance is made even for singleton classes and then dropped if one is already
        // stored; the first instance made is kept.
        if (customEvent.isSingleton()) {
            // The lock stops two threads building adapters at once from registering two instances
            // of the same class.
            synchronized (sSingletons) {
                if (!sSingletons.containsKey(customEvent.getClass())) {
                    sSingletons.put(customEvent.getClass(), customEvent);
                }
                return sSingletons.get(customEvent.getClass());
            }
        }
        return customEvent;
    }

    @Override
    public void load(Context context) {
        if (mCustomEvent == null) {
            // The failure is reported straight away through the listener, before load returns.
            onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        // Passing this as the callback routes the custom event's results through the overrides
        // below to mListener.
        mCustomEvent.loadRewardedVideo(context, this, getInfo());
    }

    public void show() {
        if (mCustomEvent == null) {
            onRewardedVideoPlaybackError(DGAdErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        // A shared custom event answers the adapter that loaded last: point it back at this one.
        mCustomEvent.setAdListener(this);
        // The listener is reset before show, so the started, closed and completed callbacks reach
        // this adapter.
        mCustomEvent.show();
    }

    @Override
    protected void onInvalidate() {
        if (mCustomEvent != null) {
            // For a singleton event, this reaches the one instance that other adapters of that
            // platform also hold.
            mCustomEvent.onInvalidate();
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        // Each forwarder adds this adapter, so one listener serving many adapters can tell which
        // one reported.
        mListener.onRewardedVideoLoadSuccess(this);
    }

    @Override
    public void onRewardedVideoLoadFailure(DGAdErrorCode errorCode) {
        mListener.onRewardedVideoLoadFailure(this, errorCode);
    }

    @Override
    public void onRewardedVideoStarted() {
        mListener.onRewardedVideoStarted(this);
    }

    @Override
    public void onRewardedVideoPlaybackError(DGAdErrorCode errorCode) {
        mListener.onRewardedVideoPlaybackError(this, errorCode);
    }

    @Override
    public void onRewardedVideoClicked() {
        mListener.onRewardedVideoClicked(this);
    }

    @Override
    public void onRewardedVideoClosed() {
        mListener.onRewardedVideoClosed(this);
    }

    @Override
    public void onRewardedVideoCompleted() {
        mListener.onRewardedVideoCompleted(this);
    }
}
