/*
 * Adapts the IronSource demand-only interstitial API to the mediation layer's interstitial custom
 * event, keyed by a single instance id. loadInterstitial sets GDPR consent through DGIronSource
 * and, on the first interstitial load only, initializes with the app key and every instance id in
 * the map. It then registers this object for its instance id and asks DGIronSource to load. Each
 * SDK callback ignores ids other than mInstanceId and forwards the rest to the ad listener.
 * showInterstitial registers again before showing, and onInvalidate clears the registration.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * DGIronSource Interstitial.
 */

public class IronSourceInterstitial2 extends DGAdInterstitialCustomEvent implements ISDemandOnlyInterstitialListener {
    /**
     * Instance id this adapter answers for; callbacks carrying any other id are dropped.
     */
    private String mInstanceId = null;

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public String sdkPlacementId(Map<String, Object> info) {
        // Read from the map on the first call and cached; after that the argument is ignored until
        // a load overwrites the field.
        if (mInstanceId == null || mInstanceId.isEmpty()) {
            mInstanceId = DGIronSource.getInstanceId(info);
        }
        return mInstanceId;
    }

    @Override
    public void loadInterstitial(Context context,
                                    final DGAdInterstitialCustomEventListener listener,
                                    Map<String, Object> info) {
        setAdListener(listener);
        DGIronSource.initGDPRConsent();
        // Needs a non-null context and a map that passes DGIronSource's interstitial validation;
        // otherwise ADAPTER_CONFIGURATION_ERROR is reported.
        if (context != null && DGIronSource.validateInterstitial(info)) {
            mInstanceId = DGIronSource.getInstanceId(info);
            if (!DGIronSource.isInterstitialInited()) {
                String appKey = DGIronSource.getAppKey(info);
                ArrayList<String> lstInstanceId = DGIronSource.getInstanceIds(info);
                // Initialization needs an Activity, so when it is still pending the context passed
                // in must be one or the cast throws ClassCastException.
                DGIronSource.initInterstitial((Activity) context, appKey, lstInstanceId);
            }
            // Registering before the load ensures this adapter receives the ready or failure
            // callback for its id.
            DGIronSource.getInstance().setInterstitialListener(mInstanceId, this);
            DGIronSource.getInstance().loadInterstitial(mInstanceId);
        }
        else {
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    public void showInterstitial() {
        if (mInstanceId != null && IronSource.isISDemandOnlyInterstitialReady(mInstanceId)) {
            // Registers again before showing, so show callbacks for this id reach this adapter
            // even if another listener took the id after loading.
            DGIronSource.getInstance().setInterstitialListener(mInstanceId, this);
            IronSource.showISDemandOnlyInterstitial(mInstanceId);
        }
        else {
            if (mInstanceId == null) {
                DGAdLog.e("IronSource mInstanceId is null!");
            }
            else {
                DGAdLog.e("IronSource interstitial2(%s) is not Ready!", mInstanceId);
            }
            if (getAdListener() != null) {
                // A show that cannot start is reported as a dismissal rather than a failure, so
                // the caller's flow ends as though the ad had closed.
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Passes null for this id to unregister; mInstanceId itself keeps its value.
        DGIronSource.getInstance().setInterstitialListener(mInstanceId, null);
    }

    //ISDemandOnlyInterstitialListener
    @Override
    public void onInterstitialAdReady(String inInstanceId) {
        // The incoming id is the receiver of equals, so a null mInstanceId never matches and the
        // callback is ignored.
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onInterstitialLoaded();
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(String inInstanceId, IronSourceError ironSourceError) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            // ConvertError.fromIronSource maps the SDK error code to the mediation error type.
            getAdListener().onInterstitialFailed(ConvertError.fromIronSource(ironSourceError.getErrorCode()));
        }
    }

    /**
     * Opening is not forwarded; onInterstitialAdShowSucceeded reports the shown event.
     */
    @Override
    public void onInterstitialAdOpened(String inInstanceId) {
    }

    @Override
    public void onInterstitialAdClosed(String inInstanceId) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onInterstitialDismissed();
        }
    }

    @Override
    public void onInterstitialAdShowSucceeded(String inInstanceId) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onInterstitialShown();
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String inInstanceId, IronSourceError error) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            // A failed show is reported as a dismissal, the same outcome as showInterstitial
            // finding the ad not ready.
            getAdListener().onInterstitialDismissed();
        }
    }

    @Override
    public void onInterstitialAdClicked(String inInstanceId) {
        if (!inInstanceId.equals(mInstanceId)) {
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onInterstitialClicked();
        }
    }
}
