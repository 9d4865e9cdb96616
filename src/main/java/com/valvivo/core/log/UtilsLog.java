/*
 * Thin wrappers over android.util.Log that read CoreConfig.DEBUG on every call, so changing the
 * flag at runtime takes effect at once.
 */
package com.valvivo.core.log;

import android.util.Log;

import com.valvivo.core.CoreConfig;

/**
 * 日志工具，CoreConfig.DEBUG为false时不输出
 */
public class UtilsLog {

	public static void e(String tag, String msg) {
		if (CoreConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null" instead of passing null to
			// Log.
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (CoreConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
