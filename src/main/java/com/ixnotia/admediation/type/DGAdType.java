/*
 * The two ad formats: interstitial and rewarded video.
 */
package com.ixnotia.admediation.type;

public enum DGAdType {
    Interstitial,
    RewardedVideo
}
