/*
 * Shared constants: meta-data keys and service identifiers, string keys and integer IDs for
 * notifications, and a store selector. All are final except the three STORE_ ints, which can be
 * reassigned at run time.
 */
package com.dralerix.diguo.template;

public class DiguoConstants {
    public static final String App_Tracker_ID_META_DATA_KEY = "YOUR_APP_TRACKER_ID";
    public static final String Degoo_Common_Tracker_ID_META_DATA_KEY = "YOUR_COMMON_TRACKER_ID";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    public static final String WEIXIN_APPKEY = "YOUR_WEIXIN_APPKEY";
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    public static final String titleNotification = "titleNotification";
    public static final String contentNotification = "contentNotification";
    public static final String idNotification = "idNotification";

    public static final int idNotificationBonus = 1;
    public static final int idNotificationOpenApp = 2;
    public static final int idNotificationPush = 1000;

    /**
     * STORE_CODE copies STORE_GOOGLE's value once, when the class initializes, so later changes to
     * STORE_GOOGLE do not carry over to it.
     */
    public static int STORE_GOOGLE = 0;
    public static int STORE_AMAZON = 1;
    public static int STORE_CODE = STORE_GOOGLE;
}
