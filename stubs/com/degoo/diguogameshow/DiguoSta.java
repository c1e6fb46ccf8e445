/*
 * Stand-in for the DiguoGameShow statistics (not served): the upload is native code, whose library
 * is not part of this project, so a call throws UnsatisfiedLinkError.
 */
package com.degoo.diguogameshow;

public class DiguoSta {
    public static native void uploadRemotePushToken(String token);
}
