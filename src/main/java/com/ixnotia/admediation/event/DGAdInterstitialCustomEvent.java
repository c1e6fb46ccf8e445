/*
 * Sets out what each interstitial adapter must do: derive its placement from the server extras,
 * then load, show and invalidate. Load results, failure, show, click and dismissal go back through
 * the listener interface. The listener kept by setAdListener is stored apart from the one passed
 * to loadInterstitial, and this base class does not link the two.
 */
package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base of the interstitial adapters: one platform's SDK behind the mediation's calls.
 */
public abstract class DGAdInterstitialCustomEvent {

    public interface DGAdInterstitialCustomEventListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(DGAdErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    private DGAdInterstitialCustomEventListener mListener;

    public DGAdInterstitialCustomEventListener getAdListener() {
        return mListener;
    }

    public void setAdListener(DGAdInterstitialCustomEventListener listener) {
        mListener = listener;
    }

    /**
     * True when one instance serves every placement of its platform.
     */
    public boolean isSingleton() {
        // By default each placement gets an instance of its own.
        return false;
    }

    public abstract String sdkPlacementId(Map<String, Object> serverExtras);

    public abstract void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> serverExtras);

    public abstract void showInterstitial();

    public abstract void onInvalidate();
}
