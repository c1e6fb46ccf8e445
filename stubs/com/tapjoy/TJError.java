/*
 * Stand-in for the Tapjoy SDK's error (an ad service, not served).
 */
package com.tapjoy;

public class TJError {
}
