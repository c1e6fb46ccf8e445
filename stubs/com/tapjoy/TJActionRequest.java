/*
 * Stand-in for the Tapjoy SDK's action request (an ad service, not served).
 */
package com.tapjoy;

public interface TJActionRequest {
}
