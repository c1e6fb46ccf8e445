/*
 * Holds shared settings for the spread code: the main and backup server addresses, the HTTP
 * timeout, a date format, and key strings for stored values and request types.
 */
package com.g6677.spread.constance;

public class Constance {

	
	static public String LOCAL_AD_INFO_KEY = "LOCAL_AD_INFO_KEY";
	static public String SPREAD_SERVER_ADDRESS = "http://www.spread-server.example/GameManage/mobile.shtml?";
	static public String SPREAD_SERVER_BACKUP_ADDRESS = "http://backup.spread-server.example/GameManage/mobile.shtml?";
	/**
	 * HH is the 0-23 hour, so morning and afternoon times format apart.
	 */
	static public String DATE_FORMAT_STRING = "yyyy-MM-dd-HH-mm-ss";
	static public String REQUEST_TYPE_SEND = "REQUEST_TYPE_SEND";
	static public String REQUEST_TYPE_CANCEL = "REQUEST_TYPE_CANCEL";
	/**
	 * In milliseconds. Both requests on the more-apps list screen pass it to sendHttpRequest.
	 */
	static public int HTTP_REQUEST_TIME_OUT_INTERVAL = 15000;		//请求超时时间15秒
	static public String SHARED_PREFERENCE_LOCAL_ADDRESS = "SHARED_PRENFERENCE_LOCAL_ADDRESS";
	static public String APP_START_TIMES = "APP_STARIT_TIMES";
	static public String APP_IS_FIRST_START = "APP_IS_FIRST_START";
	
}
