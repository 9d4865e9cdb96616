/*
 * Static helpers for app version, hashing and device identity. The version name comes from the
 * package manager, and compareVersion orders dotted version strings by number. The hash methods
 * delegate to AppUtil. getDeviceId falls back to an MD5 of build fields when ANDROID_ID is null.
 */
package com.valvivo.ieepparent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.valvivo.core.util.AppUtil;
import com.valvivo.ieepparent.common.AppContext;
public class AppUtils {

	/**
	 * 当前app版本号，如"1.0.0"
	 */
	public static String getVersionName() {
		AppContext context = AppContext.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returned when the package manager cannot find this package; compareVersion treats
			// "0" as older than any version with a nonzero part.
			return "0";
		}
	}

	/**
	 * 按数字逐段比较版本号（每段只看其中的数字），如"1.10" > "1.9"；前者新时大于0，相同为0，前者旧时小于0
	 */
	public static int compareVersion(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			// A missing trailing part counts as 0, so "1.0" equals "1" and "1.0.1" beats "1";
			// non-digits are stripped, so "2b" reads as 2.
			String digits1 = i < parts1.length ? parts1[i].replaceAll("\\D", "") : "";
			String digits2 = i < parts2.length ? parts2[i].replaceAll("\\D", "") : "";
			int v1 = digits1.length() == 0 ? 0 : Integer.parseInt(digits1);
			int v2 = digits2.length() == 0 ? 0 : Integer.parseInt(digits2);
			if (v1 != v2) {
				return v1 > v2 ? 1 : -1;
			}
		}
		return 0;
	}

	public static String md5(String str) {
		return AppUtil.Md5(str);
	}

	public static String Md5(String str) {
		return AppUtil.Md5(str);
	}

	/**
	 * 先sha1再md5，密码和签名用
	 */
	public static String getShaMD5(String str) {
		return AppUtil.Md5(AppUtil.digest("SHA-1", str));
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : getPesudoUniqueID();
	}

	/**
	 * 由设备信息算出的伪唯一id
	 */
	public static String getPesudoUniqueID() {
		return AppUtil.Md5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
	}
}
