/*
 * Adds the parameters shared by every request (user id, account ids, a millisecond timestamp,
 * resource version, app, device and client identifiers) to the caller's map, sends it as a string
 * request through AppServer, and passes the reply back to the caller's listener. There are three
 * entry points: a plain call, a paged call that also sends fetchnum and nextid, and a state-code
 * call that leaves out kid and role but adds an MD5 "key" signature. When AppConfig.openHttpDns is
 * set, the URL is replaced by its HTTP DNS form if one is returned. Each call keeps the caller's
 * listener in a one-element list, which the reply callback reads and then empties.
 */
package com.valvivo.ieepparent.common;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnGetStateCodeListener;
import com.valvivo.core.net.OnSendRequestListener;
import com.valvivo.core.net.OnSendRequestListenerFriend;
import com.valvivo.ieepparent.common.entity.Account;
import com.valvivo.ieepparent.resourcemanager.ResourceManager;
import com.valvivo.ieepparent.util.AppUtils;
import com.valvivo.ieepparent.util.NetworkRequestUsingHttpDNS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewModel {
	public final static String TAG = "ViewModel";
	/**
	 * Single shared instance, built by getInstance the first time it is called.
	 */
	private static ViewModel viewModel;
	
	/**
	 * Returns the stored instance, creating it only when the field is still null.
	 */
	public static ViewModel getInstance() {
		if(viewModel == null) {
			viewModel = new ViewModel();
		}
		return viewModel;
	}
	
	/**
	 * Writes into the caller's map, so any entries already under these keys are overwritten. The
	 * stored account must be present, because its kid, cid and role are read directly.
	 */
	public void callInterface(String url, HashMap<String, String> params, final OnAppRequestListener listener) {
		String uid = AppContext.getInstance().getCurrentUid() + "";
		
		Account me = SharedPreferencesHelper.getAccount();
		params.put("uid", uid);
		params.put("userid", uid);
		params.put("kid", me.getKid());
		params.put("cid", SharedPreferencesHelper.getAccount().getCid() + "");
		// The same timestamp string is used for the whole request, measured in milliseconds since
		// the epoch.
		String time = System.currentTimeMillis() + "";
		
		params.put("role", me.getRole());
		params.put("time", time);
		params.put("token", "token");
		params.put("resourcever", ResourceManager.getCurrentVersion() + "");
		params.put("appid", "ieepjz");
		params.put("deviceid", AppUtils.getDeviceId(AppContext.getInstance()));
		params.put("appver", AppUtils.getVersionName());
		params.put("client", "1");
		// If the HTTP DNS lookup returns null, the URL the caller passed is kept.
		if(AppConfig.openHttpDns) {
			String newUrl = NetworkRequestUsingHttpDNS.getHttpDnsUrl(url, AppContext.getInstance());
			if(newUrl!=null){
				url = newUrl;
			}
		}
		AppServer.interfaceLog(params, url);
		// The wrapper list lets the anonymous callback reach the listener, and removing it after
		// delivery detaches it from this request.
		final List<OnAppRequestListener> listeners = new ArrayList<OnAppRequestListener>();
		listeners.add(listener);
		
		AppServer.getInstance(AppContext.getInstance()).sendVolleyRequestString("app-server.example", params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String tag, String response) {
				String object = null;
				// Only code 0 passes the response text on; every other code gives the listener
				// null instead of the body.
				if(code == 0) {
					UtilsLog.i(TAG, "callInterface success");
					object = response;
				} else {
					UtilsLog.i(TAG, "callInterface fail");
				}
				// A null listener is skipped and left in the list, so the caller gets no callback.
				OnAppRequestListener listener = listeners.get(0);
				if(listener != null) {
					listener.onAppRequest(code, tag, object);
					listeners.remove(0);
				}
			}
		});
	}
	
	/**
	 * Same parameter setup as callInterface, plus fetchnum and nextid (an int sent as its decimal
	 * string). The reply is delivered through OnSendRequestListenerFriend with the server's nextid
	 * for the next page.
	 */
	public void callInterfaceByPage(String url, HashMap<String, String> params, String fetchnum,int nextid, final OnSendRequestListenerFriend listener) {
		String uid = AppContext.getInstance().getCurrentUid() + "";
		
		Account me = SharedPreferencesHelper.getAccount();
		params.put("uid", uid);
		params.put("userid", uid);
		params.put("kid", me.getKid());
		params.put("cid", SharedPreferencesHelper.getAccount().getCid() + "");
		String time = System.currentTimeMillis() + "";
		params.put("fetchnum", fetchnum);
		params.put("nextid", nextid + "");
		params.put("role", me.getRole());
		params.put("time", time);
		params.put("token", "token");
		params.put("resourcever", ResourceManager.getCurrentVersion() + "");
		params.put("appid", "ieepjz");
		params.put("deviceid", AppUtils.getDeviceId(AppContext.getInstance()));
		params.put("appver", AppUtils.getVersionName());
		params.put("client", "1");
		if(AppConfig.openHttpDns) {
			String newUrl = NetworkRequestUsingHttpDNS.getHttpDnsUrl(url, AppContext.getInstance());
			if(newUrl!=null){
				url = newUrl;
			}
		}
		AppServer.interfaceLog(params, url);
		final List<OnSendRequestListenerFriend> listeners = new ArrayList<OnSendRequestListenerFriend>();
		listeners.add(listener);

		AppServer.getInstance(AppContext.getInstance()).sendVolleyRequestStringFriend("app-server.example", params, url, new OnSendRequestListenerFriend() {
					@Override
					public void onSendRequestfriend(int code, String tag, String response, int nextid) {
						// Unlike callInterface, the response is passed on unchanged even when the
						// code is not 0; the code is only logged here.
						if (code == 0) {
							UtilsLog.i(TAG, "callInterface success");
						} else {
							UtilsLog.i(TAG, "callInterface fail");
						}
						OnSendRequestListenerFriend listener = listeners.get(0);
						if (listener != null) {
							listener.onSendRequestfriend(code, tag, response,nextid);
							listeners.remove(0);
						}
					}
				});
	}

	/**
	 * Leaves out kid and role, and adds a "key" parameter that the other two calls do not send.
	 */
	public void getStateCode(String url, HashMap<String, String> params, final OnGetStateCodeListener listener) {
		String uid = AppContext.getInstance().getCurrentUid() + "";
		params.put("uid", uid);
		params.put("userid", uid);
		params.put("cid", SharedPreferencesHelper.getAccount().getCid() + "");
		String time = System.currentTimeMillis() + "";
		params.put("time", time);
		params.put("token", "token");
		params.put("resourcever", ResourceManager.getCurrentVersion() + "");
		params.put("appid", "ieepjz");
		params.put("deviceid", AppUtils.getDeviceId(AppContext.getInstance()));
		params.put("appver", AppUtils.getVersionName());
		params.put("client", "1");
		// request signature: MD5 of uid, time and the shared salt
		StringBuffer sb = new StringBuffer();
		sb.append(uid).append(time).append("YOUR_SIGN_SALT");
		// The hashed input is uid followed by time, the same string placed in "time", followed by
		// the salt constant. For example, uid "42" and time "1000" give "421000" plus the salt.
		params.put("key", AppUtils.Md5(sb.toString()));
		if(AppConfig.openHttpDns) {
			String newUrl = NetworkRequestUsingHttpDNS.getHttpDnsUrl(url, AppContext.getInstance());
			if(newUrl!=null){
				url = newUrl;
			}
		}
		AppServer.interfaceLog(params, url);
		final List<OnGetStateCodeListener> listeners = new ArrayList<OnGetStateCodeListener>();
		listeners.add(listener);

		AppServer.getInstance(AppContext.getInstance()).getStateCode("app-server.example", params, url, new OnGetStateCodeListener() {
					@Override
					public void onGetStateCodeRequest(int code, String tag, String response, int stateCode) {
						if (code == 0) {
							UtilsLog.i(TAG, "getStateCode success");
						} else {
							UtilsLog.i(TAG, "getStateCode fail");
						}
						OnGetStateCodeListener listener = listeners.get(0);
						if (listener != null) {
							listener.onGetStateCodeRequest(code, tag, response,stateCode);
							listeners.remove(0);
						}
					}
				});
	}

}
