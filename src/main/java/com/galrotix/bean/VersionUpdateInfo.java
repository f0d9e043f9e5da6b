/*
 * A read-only holder for an update check result: a version string, an APK download URL and a
 * forced flag. All three are set once in the constructor and no setters exist.
 */
package com.galrotix.bean;

public class VersionUpdateInfo {
	private String strVersion = "";
	private String strApkUrl = "";
	private boolean bForced = false;

	public VersionUpdateInfo(String _strVersion, String _strApkUrl, boolean _bForced) {
		this.strVersion = _strVersion;
		this.strApkUrl = _strApkUrl;
		this.bForced = _bForced;
	}

	public boolean bForced() {
		return this.bForced;
	}
	public String getVersion() {
		return strVersion;
	}
	public String getApkUrl() {
		return strApkUrl;
	}
}
