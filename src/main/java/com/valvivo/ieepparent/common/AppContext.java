/*
 * Application subclass exposed as a static instance, set in onCreate, that the rest of the app
 * uses instead of passing a Context around. At startup it creates the HTTPDNS service. It also
 * reads the logged-in user id and lazily builds a notification-sound player.
 */
package com.valvivo.ieepparent.common;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

public class AppContext extends Application {
	private static AppContext instance;
	private MediaPlayer mediaPlayer;
	private HttpDnsService httpdns;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything reads getInstance; code that runs before onCreate would see null.
		instance = this;
		httpdns = HttpDns.getService(this, AppConfig.HTTPDNS_ACCOUNT_ID);
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 当前登录用户的id，未登录为"0"
	 */
	public String getCurrentUid() {
		// The "userid" key is written by LoginViewModel.saveAccount, so this returns "0" until a
		// login succeeds.
		return SharedPreferencesHelper.getInstance(this).getString("userid", "0");
	}

	/**
	 * 新消息提示音
	 */
	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (mediaPlayer == null) {
				// MediaPlayer.create returns null when the sound cannot be prepared. An empty,
				// unprepared player is kept instead, so callers never receive null.
				mediaPlayer = new MediaPlayer();
			}
		}
		return mediaPlayer;
	}

	public HttpDnsService getHttpdns() {
		return httpdns;
	}
}
