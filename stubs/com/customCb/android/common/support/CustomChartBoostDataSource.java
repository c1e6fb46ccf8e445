/*
 * Stand-in for the custom Chartboost library's data source (not served).
 */
package com.customCb.android.common.support;

public interface CustomChartBoostDataSource {
    CustomChartBoostData getUsingChartBoostData();
}
