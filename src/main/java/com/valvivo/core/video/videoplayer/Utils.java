/*
 * Static helpers for the video player. One reports whether the device has a connected active
 * network. The other always reports that live streams can be reopened.
 */
package com.valvivo.core.video.videoplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager gives false rather than an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 播放器支持直播流，重连时可再次打开
	 */
	public static boolean isLiveStreamingAvailable() {
		return true;
	}
}
