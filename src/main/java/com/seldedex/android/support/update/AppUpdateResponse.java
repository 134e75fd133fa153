/*
 * Holds the details of an available app update: the latest version code, a download URL string, an
 * MD5 checksum string and the expiry of the update check. The constructor sets all four values,
 * and each one can be replaced through its setter without any validation.
 */
package com.seldedex.android.support.update;

public class AppUpdateResponse {

	private int appLatestVersionCode;
	private String appDownloadUrl;
	private String appMD5Checksum;
	private long appUpdateCheckExpires;

	public AppUpdateResponse(int appLatestVersionCode, String appDownloadUrl, String appMD5Checksum, long expires) {
		this.appLatestVersionCode = appLatestVersionCode;
		this.appDownloadUrl = appDownloadUrl;
		this.appMD5Checksum = appMD5Checksum;
		this.appUpdateCheckExpires= expires;
	}

	public int getAppLatestVersionCode() {
		return appLatestVersionCode;
	}

	public void setAppLatestVersionCode(int appLatestVersionCode) {
		this.appLatestVersionCode = appLatestVersionCode;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getAppMD5Checksum() {
		return appMD5Checksum;
	}

	public void setAppMD5Checksum(String appMD5Checksum) {
		this.appMD5Checksum = appMD5Checksum;
	}

	public long getAppUpdateCheckExpires() {
		return appUpdateCheckExpires;
	}

	public void setAppUpdateCheckExpires(long appUpdateCheckExpires) {
		this.appUpdateCheckExpires = appUpdateCheckExpires;
	}


}
