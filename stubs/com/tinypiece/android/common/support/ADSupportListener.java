/*
 * Stand-in for the tinypiece ad support's listener (not served): the callbacks the game activity
 * implements.
 */
package com.tinypiece.android.common.support;

public interface ADSupportListener {
    void onBannerDidLoad(String adType, boolean isShow);

    void onBannerFailToLoad(String adType, boolean isShow);

    void onBannerDidClick(String adType, boolean isShow);

    void onBannerDidShow(String adType, boolean isShow);

    void onInterstitialDidShow(String adType);

    void onInterstitialDidClick(String adType);

    void onInterstitialDidDismiss(String adType);

    void onBannerDidHide(boolean isShow);

    void onAdMediationDidLaunch();

    void onNativeDidShow(String adType);

    void onVideoDidShow(String adType);

    void onVideoDidComplete(String adType);

    void onVideoDidClose(String adType);

    void onVideoDidFailToPlay(String adType);

    void onNativeDidClick(String adType);

    void onExitDialogDidCancel();

    void onPauseDialogDidShow();

    void onPauseDialogDidClose();

    void tapjoyContentIsReady();

    void addTapjoyCurrency(int currencyMount);
}
