/*
 * Plain bean for one promoted app. Most fields are strings, and only the two bounds are ints.
 * Nothing is validated, so any field may be null until its setter runs.
 */
package com.g6677.spread.data;

/**
 * One promoted app of the server's alert list; minNumber and maxNumber bound its slice of the
 * total weight.
 */
public class NormalAlertDO {
	private String appID;
	private String iconUrl;
	private String appLocalUrl;
	private String appName;
	private String appAddress;
	private String appDesc;
	private String appVersion;
	/**
	 * Kept as a String, unlike the int bounds, so arithmetic needs parsing first.
	 */
	private String appWeight;
	/**
	 * The int bounds default to 0 until set, so an unset entry has both bounds at 0.
	 */
	private int minNumber;
	private int maxNumber;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAppLocalUrl() {
		return appLocalUrl;
	}

	public void setAppLocalUrl(String appLocalUrl) {
		this.appLocalUrl = appLocalUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppAddress() {
		return appAddress;
	}

	public void setAppAddress(String appAddress) {
		this.appAddress = appAddress;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppWeight() {
		return appWeight;
	}

	public void setAppWeight(String appWeight) {
		this.appWeight = appWeight;
	}

	public int getMinNumber() {
		return minNumber;
	}

	public void setMinNumber(int minNumber) {
		this.minNumber = minNumber;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}
}
