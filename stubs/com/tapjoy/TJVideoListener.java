/*
 * Stand-in for the Tapjoy SDK's video listener (an ad service, not served).
 */
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoError(int errCode);

    void onVideoComplete();
}
