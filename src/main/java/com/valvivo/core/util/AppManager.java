/*
 * Process-wide list of screens that BaseActivity fills on create and empties on destroy, so
 * finishAllActivity can close every registered screen at once.
 */
package com.valvivo.core.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，可一次关闭全部
 */
public class AppManager {
	private static AppManager appManager;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppManager getAppManager() {
		if (appManager == null) {
			appManager = new AppManager();
		}
		return appManager;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		// Iterates over a copy so the loop is unaffected if the list changes while screens finish;
		// the list is then cleared.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
