/*
 * Reasons an ad load or a rewarded video playback can fail.
 */
package com.ixnotia.admediation.type;

public enum DGAdErrorCode {
    NO_FILL,
    NO_CONNECTION,
    INTERNAL_ERROR,
    ADAPTER_NOT_FOUND,
    ADAPTER_CONFIGURATION_ERROR,
    VIDEO_NOT_AVAILABLE,
    VIDEO_PLAYBACK_ERROR
}
