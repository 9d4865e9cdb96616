/*
 * Logged-in parent account as returned by main/login and parsed by Gson. It holds the user's
 * profile, kid, kname, cid and cname, and a map of server-provided URLs and flags. The static
 * instance is the in-memory current account, filled by SharedPreferencesHelper.getAccount or
 * setAccount.
 */
package com.valvivo.ieepparent.common.entity;

import java.util.HashMap;

/**
 * 登录的家长账号
 */
public class Account {
	/**
	 * 当前登录的账号
	 */
	public static Account instance;

	private String uid;
	private String account;
	private String realname;
	private String avatar;
	private String gender;
	private String birthday;
	private String telephone;
	private String role;
	private String kid;
	private String kname;
	private String cid;
	private String cname;
	/**
	 * 登录时下发的各页面地址和开关，如is_mc、health_exhort_url
	 */
	public HashMap<String, String> dict_urls;

	public String getUid() {
		return uid;
	}

	public String getAccount() {
		return account;
	}

	public String getRealname() {
		return realname;
	}

	/**
	 * Only the profile fields have setters; uid, account, role, kid, kname, cid and cname come
	 * only from parsed JSON.
	 */
	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getRole() {
		return role;
	}

	public String getKid() {
		return kid;
	}

	public String getKname() {
		return kname;
	}

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}
}
