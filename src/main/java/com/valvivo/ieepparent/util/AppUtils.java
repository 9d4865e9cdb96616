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
			return "0";
		}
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
