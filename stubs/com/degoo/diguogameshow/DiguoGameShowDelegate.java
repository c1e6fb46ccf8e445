/*
 * Stand-in for the DiguoGameShow library's delegate (an ad service, not served).
 */
package com.degoo.diguogameshow;

public interface DiguoGameShowDelegate {
    void didCacheAlertData();

    boolean shouldDisplayInterstitial();

    void didDisplayStickee(String placement);

    void didClickStickee(String placement);

    void didDisplayInterstitial(String location);

    void didClickInterstitial(String location);

    void didCloseInterstitial();

    void didClickStartInterstitial(String placement);

    void didDisplayStartInterstitial(String placement);

    void didDisplayBanner(String placement);

    void didClickBanner(String placement);

    void didHideBanner(String placement);

    void didReciveError(String adType, String placement, String errorMessage);

    void didDisplayNative(String placement);

    void didHideNative(String placement);

    void didClickNative(String placement);

    void didDisplayAlert(String placement);

    void didClickAlert(String placement);

    void didDisplayMore(String placement);

    void didClickMore(String placement);
}
