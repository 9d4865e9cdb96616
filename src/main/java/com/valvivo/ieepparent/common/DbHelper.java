/*
 * Keeps one xUtils database open for the current user and swaps it when the logged-in uid changes.
 * Both methods are synchronized on the class, so a swap and a close cannot interleave.
 */
package com.valvivo.ieepparent.common;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 本地数据库，每个登录用户一个库
 */
public class DbHelper {
	private static DbUtils db;
	private static String dbUid;

	public static synchronized DbUtils getDB(Context context) {
		String uid = AppContext.getInstance().getCurrentUid();
		// Example: with uid "0" before login this opens ieep_0.db; after a login with uid "12",
		// the next call closes that file and opens ieep_12.db.
		if (db == null || !uid.equals(dbUid)) {
			closedb();
			db = DbUtils.create(context, "ieep_" + uid + ".db");
			dbUid = uid;
		}
		return db;
	}

	public static synchronized void closedb() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
