/*
 * Declares the calls that the game activity held by PubShareService must answer: banner,
 * interstitial, rewarded, native-ad and a few UI helpers. AppConfig and DDJni cast the held
 * handler straight to Context, so any implementation must also be an Android Context. The
 * interface only fixes signatures; what each call does, and on which thread, is up to the
 * implementer.
 */
package com.dralerix.diguo.template;

import android.graphics.Rect;

/**
 * What the game (native, behind the Cocos2d-x engine) and the Java helpers call on the running
 * game activity.
 */
public interface GameHandlerInterface {
    void loadEcpm();
    float showBanner(float time, boolean isBottom, boolean isHorizontal, int screenWidth, String adType, String placement);
    float showAD(boolean isBottom, boolean isHorizontal, int screenWidth);
    void loadAD();
    void pauseADBanner();
    void resumeADBanner();
    boolean hasTapjoyRewards();
    void showTapjoyRewards();
    boolean hasBbanner(String placement);
    void showBbanner(String adType, String placement, Rect rect, boolean bottom);
    void hideBbanner(String placement, boolean pause);
    void resumeBbanner(String placement);
    void onIabPurchaseFinished(String itemSku);
    /**
     * Takes a Runnable; when and on which thread it runs depends on the implementation.
     */
    void loadHandlerPostMethod(Runnable method);
    void pauseNativeAD();
    void resumeNativeAD();
    void setNativeAdRect(float x, float y, float width, float height);
    void setIsPlayingMiniGame(boolean isPlayingMiniGame);
    boolean isGameInterstitialAdReady(String placement);
    boolean showGameInterstitialAd(String placement, String eCPMCategory);
    /**
     * The interstitial ready and show calls each come in two forms, the second adding a long
     * dayNum; implementers must provide both.
     */
    boolean isGameInterstitialAdReady(String placement, long dayNum);
    boolean showGameInterstitialAd(String placement, String eCPMCategory, long dayNum);
    boolean showGameRewardedInterstitialAd();
    boolean isGameRewardedInterstitialAdReady();
    boolean isRewardVideoReady();
    void showRewardVideo();
    void setRewardVideoToken(String token);
    void setWillShowRewardInterstitial(boolean willShow);
    boolean hasAdMobNativeAd();
    boolean hasNativeAdX();
    boolean hasNativeAd();
    void showNativeAdX(String sceneName, String placement, int adMediationType);
    void showNativeAD(String location, float x, float y, float width, float height, String eCPMCategory);
    void showNativeAD(String location, String eCPMCategory);
    void hideNativeAD();
    void setWillPausingAllAdsOnNativeShow();
    void pauseMCAdStickee();
    void resumeMCAdStickee();
    void startGAIScreenForApp(String sceneName);
    void setADLayoutUp(boolean bUp);
    void saveAssetsFileToSD(String fileName);
    void showExitConfirmDlg();
}
