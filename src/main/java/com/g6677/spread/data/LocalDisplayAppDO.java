/*
 * Plain bean with five String fields and no validation. Counts and times are kept as strings, so
 * callers must parse them and handle null or non-numeric values themselves.
 */
package com.g6677.spread.data;

/**
 * A stored record of how often an app was shown during one start of this app.
 */
public class LocalDisplayAppDO {
	private String appID;
	/**
	 * Stored as text; counting it requires parsing first.
	 */
	private String appStartTimes;
	private String beginTime;
	/**
	 * Also text, and null until set.
	 */
	private String showTimes;
	private String showType;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppStartTimes() {
		return appStartTimes;
	}

	public void setAppStartTimes(String appStartTimes) {
		this.appStartTimes = appStartTimes;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getShowTimes() {
		return showTimes;
	}

	public void setShowTimes(String showTimes) {
		this.showTimes = showTimes;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}
}
