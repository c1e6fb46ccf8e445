/*
 * Stand-in for the Chartboost SDK's error type (an ad service, not served).
 */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL,
        NO_AD_FOUND,
        INTERNET_UNAVAILABLE
    }
}
