/*
 * Holds the latest app version as described by the server: version, changelog, force flag and
 * update URL, exposed through getters only.
 */
package com.valvivo.ieepparent.appupdate;

/**
 * 服务器上最新的app版本
 */
public class VersionInfo {
	private String version;
	private String changelog;
	/**
	 * 0:普通升级 非0:强制升级
	 */
	private int force;
	private String update_url;

	public String getVersion() {
		return version;
	}

	public String getChangelog() {
		return changelog;
	}

	public int getForce() {
		return force;
	}

	public String getUpdate_url() {
		return update_url;
	}
}
