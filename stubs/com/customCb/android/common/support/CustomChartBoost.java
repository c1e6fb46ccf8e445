/*
 * Stand-in for the custom Chartboost library (an ad service, not served): its interstitial shows
 * the entry that the data source gives and reports it displayed.
 */
package com.customCb.android.common.support;

import android.view.View;

public class CustomChartBoost {
    private static View sMainView;
    private static CustomChartBoostDelegate sDelegate;
    private static CustomChartBoostDataSource sDataSource;

    public static void setMainView(View view) {
        sMainView = view;
    }

    public static void setDelegate(CustomChartBoostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void setDataSource(CustomChartBoostDataSource dataSource) {
        sDataSource = dataSource;
    }

    /**
     * Shows the data source's current entry; returns it, or null when there is nothing to show.
     */
    public static CustomChartBoostData showInterstitial(String location) {
        CustomChartBoostData data = sDataSource == null ? null : sDataSource.getUsingChartBoostData();
        if (sMainView == null || data == null || data.name == null) {
            return null;
        }
        if (sDelegate != null) {
            sDelegate.didDisplayInterstitial(location);
        }
        return data;
    }
}
