/*
 * Stand-in for the tinypiece ad support (an ad service, not served). It keeps a record of every
 * call, always fills once init has run, and "shows" an ad by calling its listener's callbacks in
 * order. It reaches no network and adds no views.
 */
package com.tinypiece.android.common.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ADSupport {
    private static final String AD_TYPE = "ADSupport";
    private static ADSupport sInstance;

    private final Context mContext;
    private final List<String> mCalls = new ArrayList<>();
    private ADSupportListener mListener;
    private boolean mInited = false;
    private boolean mSuspend = false;

    private ADSupport(Context context) {
        mContext = context;
    }

    /**
     * One instance per context: a new game activity gets a new ad support.
     */
    public static synchronized ADSupport getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new ADSupport(context);
        }
        return sInstance;
    }

    private void record(String call, Object... args) {
        mCalls.add(args.length == 0 ? call : call + " " + Arrays.toString(args));
    }

    /**
     * Every call so far, with its arguments, in order.
     */
    public List<String> getCalls() {
        return mCalls;
    }

    /**
     * Filled once init has run, except while the game is suspended (paused).
     */
    private boolean isFilled() {
        return mInited && !mSuspend;
    }

    public void init(String applicationId) {
        record("init", applicationId);
        mInited = true;
        if (mListener != null) {
            mListener.onAdMediationDidLaunch();
        }
    }

    public void setGameHandle(Handler handler) {
        record("setGameHandle");
    }

    public void setBannerContentLayout(RelativeLayout layout) {
        record("setBannerContentLayout");
    }

    public void setADSupportListener(ADSupportListener listener) {
        record("setADSupportListener");
        mListener = listener;
    }

    public float showBanner(float time, boolean isBottom, boolean isHorizontal, int screenWidth, String adType, String placement) {
        record("showBanner", time, isBottom, isHorizontal, screenWidth, adType, placement);
        if (isFilled() && mListener != null) {
            mListener.onBannerDidLoad(AD_TYPE, true);
            mListener.onBannerDidShow(AD_TYPE, true);
        }
        return time;
    }

    public void pauseADBanner() {
        record("pauseADBanner");
    }

    public void resumeADBanner() {
        record("resumeADBanner");
    }

    public boolean hasTapjoyRewards() {
        record("hasTapjoyRewards");
        return isFilled();
    }

    public void showTapjoyRewards() {
        record("showTapjoyRewards");
        if (isFilled() && mListener != null) {
            mListener.tapjoyContentIsReady();
        }
    }

    public boolean hasBbanner(String placement) {
        record("hasBbanner", placement);
        return isFilled();
    }

    public void showBbanner(String adType, String placement, Rect rect, boolean bottom) {
        record("showBbanner", adType, placement, rect, bottom);
    }

    public void hideBbanner(String placement, boolean pause) {
        record("hideBbanner", placement, pause);
    }

    public void resumeBbanner(String placement) {
        record("resumeBbanner", placement);
    }

    public void pauseBbanner() {
        record("pauseBbanner");
    }

    public void resumeBbanner() {
        record("resumeBbanner");
    }

    public boolean isGameInterstitialAdReady(String placement) {
        record("isGameInterstitialAdReady", placement);
        return isFilled();
    }

    public boolean isGameInterstitialAdReady(String placement, long dayNum) {
        record("isGameInterstitialAdReady", placement, dayNum);
        return isFilled();
    }

    private boolean showInterstitial() {
        if (!isFilled() || mListener == null) {
            return false;
        }
        mListener.onInterstitialDidShow(AD_TYPE);
        mListener.onInterstitialDidDismiss(AD_TYPE);
        return true;
    }

    public boolean showGameInterstitialAd(String placement, String eCPMCategory) {
        record("showGameInterstitialAd", placement, eCPMCategory);
        return showInterstitial();
    }

    public boolean showGameInterstitialAd(String placement, String eCPMCategory, long dayNum) {
        record("showGameInterstitialAd", placement, eCPMCategory, dayNum);
        return showInterstitial();
    }

    public boolean isGameRewardedInterstitialAdReady() {
        record("isGameRewardedInterstitialAdReady");
        return isFilled();
    }

    public boolean showRewardedGameInterstitialAd() {
        record("showRewardedGameInterstitialAd");
        return showInterstitial();
    }

    public boolean isRewardVideoReady() {
        record("isRewardVideoReady");
        return isFilled();
    }

    public void showRewardVideo() {
        record("showRewardVideo");
        if (isFilled() && mListener != null) {
            mListener.onVideoDidShow(AD_TYPE);
            mListener.onVideoDidComplete(AD_TYPE);
            mListener.onVideoDidClose(AD_TYPE);
        }
    }

    public void setRewardedVideoToken(String token) {
        record("setRewardedVideoToken", token);
    }

    public void setSuspend(boolean suspend) {
        record("setSuspend", suspend);
        mSuspend = suspend;
    }

    public void onStart() {
        record("onStart");
    }

    public void onResume() {
        record("onResume");
        mSuspend = false;
    }

    public void onPause() {
        record("onPause");
    }

    public void onStop() {
        record("onStop");
    }

    public void onDestroy() {
        record("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        record("onNewIntent", intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult", requestCode, resultCode, data);
    }

    public void onBackPressed() {
        record("onBackPressed");
    }
}
