/*
 * Plain bean holding the version, description and address of an offered update, all as unvalidated
 * strings that are null until set.
 */
package com.g6677.spread.data;

/**
 * The update the server offers for this app.
 */
public class UpdateDO {
	private String updateVersion;
	private String updateDesc;
	private String updateAddress;

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public String getUpdateAddress() {
		return updateAddress;
	}

	public void setUpdateAddress(String updateAddress) {
		this.updateAddress = updateAddress;
	}
}
