/*
 * Small helpers for screen width in pixels, hex digests and comma-joined lists.
 */
package com.valvivo.core.util;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AppUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 32位小写md5
	 */
	public static String Md5(String str) {
		return digest("MD5", str);
	}

	/**
	 * Hashes the UTF-8 bytes and writes two hex digits per byte. b & 0xff turns a negative byte
	 * such as -1 into 255, printed as ff. Java platforms must support MD5 and UTF-8, so Md5 should
	 * never reach the wrapped exceptions.
	 */
	public static String digest(String algorithm, String str) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 以逗号连接
	 */
	public static String getListString(List<String> list) {
		// For example, [a, b] gives a,b and an empty list gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
