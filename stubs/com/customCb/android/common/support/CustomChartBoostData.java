/*
 * Stand-in for the custom Chartboost library's entry (not served): the app that its interstitial
 * promotes.
 */
package com.customCb.android.common.support;

public class CustomChartBoostData {
    public String theId;
    public String bundleId;
    public String name;
    public String storeURL;
    public String localImagePath;
}
