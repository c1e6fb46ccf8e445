/*
 * Stand-in for the Tapjoy SDK's placement (an ad service, not served): a request always finds
 * content, and showing it plays the video to its end and dismisses it.
 */
package com.tapjoy;

public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private boolean mContentReady = false;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public void requestContent() {
        mContentReady = true;
        mListener.onRequestSuccess(this);
        mListener.onContentReady(this);
    }

    public boolean isContentAvailable() {
        return mContentReady;
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    public void showContent() {
        mContentReady = false;
        mListener.onContentShow(this);
        TJVideoListener videoListener = Tapjoy.getVideoListener();
        if (videoListener != null) {
            videoListener.onVideoStart();
            videoListener.onVideoComplete();
        }
        mListener.onContentDismiss(this);
    }
}
