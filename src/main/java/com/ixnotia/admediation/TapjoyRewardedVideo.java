/*
 * Adapts the Tapjoy placement API to the mediation layer's rewarded-video custom event. When
 * Tapjoy is not connected, loadRewardedVideo first connects using an SDK key from the info map or,
 * failing that, from app metadata. The placement is created and requested either in the connect
 * success callback or at once if Tapjoy is already connected. Placement callbacks report load
 * success, no-fill and failure. While content is showing, this object is also Tapjoy's video
 * listener, which reports playback errors and completion.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Map;

public class TapjoyRewardedVideo extends DGAdRewardedVideoCustomEvent implements TJPlacementListener, TJVideoListener {
    /**
     * Key whose presence alone makes the extras valid; its value names the Tapjoy placement.
     */
    public static final String PLACEMENT_NAME = "platform_placement_id";
    public static final String SDK_KEY = "platform_sdk_key";
    /**
     * Optional key read only when a connect is needed; its string value turns Tapjoy debug output
     * on or off.
     */
    public static final String DEBUG_ENABLED = "debugEnabled";

    private TJPlacement mPlacement = null;
    private Context mContext = null;

    @Override
    public String sdkPlacementId(Map<String, Object> info) {
        // Once a placement exists, its name wins over the map; before that, a map without the key
        // yields null.
        if (mPlacement != null) {
            return mPlacement.getName();
        }
        if (info.containsKey(PLACEMENT_NAME)) {
            return (String)info.get(PLACEMENT_NAME);
        }
        return null;
    }

    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(PLACEMENT_NAME);
    }

    @Override
    public void loadRewardedVideo(
            final Context context,
            final DGAdRewardedVideoCustomEventListener listener,
            Map<String, Object> info) {

        mContext = context;
        setAdListener(listener);
        if (context != null && extrasAreValid(info)) {
            final String placementId = (String)info.get(PLACEMENT_NAME);
            if (!Tapjoy.isConnected()) {
                if (info.containsKey(DEBUG_ENABLED)) {
                    // Boolean.valueOf gives true only for "true" in any letter case; every other
                    // string, null included, gives false.
                    Tapjoy.setDebugEnabled(Boolean.valueOf((String)info.get(DEBUG_ENABLED)));
                }
                String sdkKeyId = (String)info.get(SDK_KEY);
                // An empty or missing key in the map falls back to the app metadata entry.
                if (TextUtils.isEmpty(sdkKeyId)) {
                    sdkKeyId = DGAdUtils.getMetaData(context, "Tapjoy_SDKKey_ID");
                }
                // Without a key from either source, no connect is attempted and the load fails
                // with INTERNAL_ERROR.
                if (TextUtils.isEmpty(sdkKeyId)) {
                    DGAdLog.e("Tapjoy is not isConnected. You must call Tapjoy.connect()!");
                    getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
                    return;
                }
                DGAdLog.d("Connecting to Tapjoy via settings...");
                Tapjoy.connect(context, sdkKeyId, null, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        DGAdLog.d("Tapjoy connected successfully");
                        // Deferred to the success callback, since a placement is created only once
                        // Tapjoy is connected.
                        createPlacement(placementId);
                    }

                    @Override
                    public void onConnectFailure() {
                        DGAdLog.d("Tapjoy connect failed");
                        getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
                    }
                });
            }
            else {
                createPlacement(placementId);
            }
        }
        else {
            if (context == null) {
                DGAdLog.e("TapjoyRewardedVideo context is null!");
            }
            if (!extrasAreValid(info)) {
                DGAdLog.e("TapjoyRewardedVideo extras invalid:%s", info.toString());
            }
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private void createPlacement(String placementName) {
        DGAdLog.d("TapjoyRewardedVideo placementName=%s", placementName);
        // Replaces any earlier placement and registers this object as its listener before
        // requesting content.
        mPlacement = Tapjoy.getPlacement(placementName, this);
        mPlacement.requestContent();
    }

    @Override
    public boolean isReady() {
        return mPlacement != null && mPlacement.isContentReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            mPlacement.showContent();
        }
        else {
            if (mPlacement == null) {
                DGAdLog.e("mRewardedVideo is null!");
            }
            else {
                DGAdLog.e("mRewardedVideo is not Ready!");
            }
            if (getAdListener() != null) {
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Only the listener is cleared; mPlacement is kept, so sdkPlacementId and isReady still
        // use it.
        setAdListener(null);
    }

    //TJPlacementListener
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        if (getAdListener() != null) {
            // A request can succeed without content: that case is reported as NO_FILL. When
            // content exists, success is reported later from onContentReady.
            if (!tjPlacement.isContentAvailable()) {
                getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.NO_FILL);
            }
        }
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoLoadSuccess();
        }
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        if (getAdListener() != null) {
            // The TJError is not inspected; every request failure is reported as NO_CONNECTION.
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.NO_CONNECTION);
        }
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        // The video listener is attached only while content is on screen and removed on dismiss,
        // so video errors and completion come from the shown placement.
        Tapjoy.setVideoListener(this);
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoStarted();
        }
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        Tapjoy.setVideoListener(null);
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClosed();
        }
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        DGAdLog.v("onPurchaseRequest");
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        // Reward requests are only logged; completion is reported from onVideoComplete.
        DGAdLog.v("onRewardRequest");
    }

    //TJVideoListener
    @Override
    public void onVideoStart() {
        DGAdLog.v("onVideoStart");
    }

    @Override
    public void onVideoError(int errCode) {
        // The Tapjoy code is logged but not mapped; the listener always receives
        // VIDEO_PLAYBACK_ERROR.
        DGAdLog.e("onVideoError:%d", errCode);
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void onVideoComplete() {
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoCompleted();
        }
    }

}
