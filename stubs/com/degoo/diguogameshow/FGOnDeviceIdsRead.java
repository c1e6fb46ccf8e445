/*
 * Stand-in for the DiguoGameShow device id callback (not served).
 */
package com.degoo.diguogameshow;

public interface FGOnDeviceIdsRead {
    void onGoogleAdIdRead(String adId);
}
