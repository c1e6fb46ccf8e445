/*
 * Sets out what each rewarded video adapter must do: derive its placement from the server extras,
 * then load, report readiness, show and invalidate. The listener interface carries load results,
 * playback start and errors, clicks, close and completion. The listener kept by setAdListener is
 * stored apart from the one passed to loadRewardedVideo, and this base class does not tie them
 * together.
 */
package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base of the rewarded video adapters: one platform's SDK behind the mediation's calls.
 */
public abstract class DGAdRewardedVideoCustomEvent {

    public interface DGAdRewardedVideoCustomEventListener {
        void onRewardedVideoLoadSuccess();

        void onRewardedVideoLoadFailure(DGAdErrorCode errorCode);

        void onRewardedVideoStarted();

        void onRewardedVideoPlaybackError(DGAdErrorCode errorCode);

        void onRewardedVideoClicked();

        void onRewardedVideoClosed();

        void onRewardedVideoCompleted();
    }

    private DGAdRewardedVideoCustomEventListener mListener;

    public DGAdRewardedVideoCustomEventListener getAdListener() {
        return mListener;
    }

    public void setAdListener(DGAdRewardedVideoCustomEventListener listener) {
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

    public abstract void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> serverExtras);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void onInvalidate();
}
