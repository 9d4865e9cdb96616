/*
 * Each call creates a main-looper Handler and posts one Runnable. The Activity check runs when the
 * Runnable executes, not when it is posted, so a page that closes in between is still caught.
 */
package com.valvivo.ieepparent.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 把网络回调切回UI线程；页面已关闭时不再刷新
 */
public class AsyncRefreshUIHelper {

	public interface OnRefreshUIListener {
		void onRefresh(Context context);
	}

	public static void asyncRefresh(final Context context, final OnRefreshUIListener listener) {
		// A null context drops the callback silently, and the listener is never called.
		if (context == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				listener.onRefresh(context);
			}
		});
	}
}
