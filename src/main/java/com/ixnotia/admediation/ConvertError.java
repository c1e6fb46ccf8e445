package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdErrorCode;

/**
 * Maps each SDK's documented error codes to DGAdErrorCode.
 */
public class ConvertError {

    /**
     * Audience Network AdError codes: 1000 network, 1001 no fill, 1002 load too frequently,
     * 2000 server, 2001 internal, 1011 display format mismatch, 1203 and 1005 configuration.
     */
    public static DGAdErrorCode fromFacebook(int errorCode) {
        switch (errorCode) {
            case 1000:
                return DGAdErrorCode.NO_CONNECTION;
            case 1001:
            case 1002:
                return DGAdErrorCode.NO_FILL;
            case 1005:
            case 1011:
            case 1203:
                return DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
            default:
                return DGAdErrorCode.INTERNAL_ERROR;
        }
    }

    /**
     * AdRequest codes: 0 internal, 1 invalid request, 2 network, 3 no fill.
     */
    public static DGAdErrorCode fromAdmob(int errorCode) {
        switch (errorCode) {
            case 1:
                return DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case 2:
                return DGAdErrorCode.NO_CONNECTION;
            case 3:
                return DGAdErrorCode.NO_FILL;
            default:
                return DGAdErrorCode.INTERNAL_ERROR;
        }
    }

    /**
     * IronSourceError codes: 509 no fill, 520 no internet, 501 and 505 init or configuration,
     * 508 init failed.
     */
    public static DGAdErrorCode fromIronSource(int errorCode) {
        switch (errorCode) {
            case 509:
                return DGAdErrorCode.NO_FILL;
            case 520:
                return DGAdErrorCode.NO_CONNECTION;
            case 501:
            case 505:
            case 508:
                return DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
            default:
                return DGAdErrorCode.INTERNAL_ERROR;
        }
    }
}
