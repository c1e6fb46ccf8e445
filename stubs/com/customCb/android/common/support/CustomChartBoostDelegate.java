/*
 * Stand-in for the custom Chartboost library's delegate (not served).
 */
package com.customCb.android.common.support;

public interface CustomChartBoostDelegate {
    void didDisplayInterstitial(String location);

    void didClickInterstitial(String location);

    void didCloseInterstitial();

    void didDismissInterstitial();
}
