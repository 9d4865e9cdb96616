/*
 * Thin wrapper over a private SharedPreferences file, either the default one or a named one, with
 * typed getters and setters. It also stores the logged-in Account as Gson JSON. Each getInstance
 * call builds a new wrapper. The shared state is the preferences file itself and the static
 * Account.instance cache.
 */
package com.valvivo.ieepparent.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valvivo.ieepparent.common.entity.Account;

/**
 * SharedPreferences读写，默认存储和按名称的存储
 */
public class SharedPreferencesHelper {
	private static final String DEFAULT_NAME = "ieepparent";
	private final SharedPreferences sp;

	private SharedPreferencesHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesHelper getInstance(Context context) {
		return new SharedPreferencesHelper(context, DEFAULT_NAME);
	}

	public static SharedPreferencesHelper getInstance(Context context, String name) {
		return new SharedPreferencesHelper(context, name);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// apply writes asynchronously: later reads in this process see the value at once, but it
		// may reach disk later.
		sp.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public float getFloat(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}

	public void setFloat(String key, float value) {
		sp.edit().putFloat(key, value).apply();
	}

	/**
	 * 当前登录的账号，启动后第一次读取时从存储中恢复；没有时返回空账号
	 */
	public static Account getAccount() {
		// Account.instance serves as a memory cache, so storage is read only while that field is
		// still null.
		if (Account.instance == null) {
			String json = getInstance(AppContext.getInstance()).getString("account", null);
			if (json != null) {
				Account.instance = new Gson().fromJson(json, Account.class);
			}
		}
		// With no saved account, a fresh empty Account is returned but not cached, so each call
		// creates another one.
		return Account.instance != null ? Account.instance : new Account();
	}

	public static void setAccount(Account account) {
		// The cache is updated before the write, so readers see the new account at once.
		Account.instance = account;
		getInstance(AppContext.getInstance()).setString("account", new Gson().toJson(account));
	}
}
