/*
 * Logs a parent in by trying the server addresses from LoginIpList one after another, then stores
 * the account and selected page URLs. login builds the request parameters and starts at the first
 * address. tryLogin calls itself with the next address after each network error. Only on code 0
 * does it report the working address, refresh the list from the web and save the account. logout
 * is a plain gateway call.
 */
package com.valvivo.ieepparent.login;

import com.google.gson.Gson;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.LoginIpList;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnSendRequestListener;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.ViewModel;
import com.valvivo.ieepparent.common.entity.Account;
import com.valvivo.ieepparent.util.AppUtils;

import java.util.HashMap;

/**
 * 登录与退出
 */
public class LoginViewModel {
	private static final String TAG = "LoginViewModel";
	/**
	 * 登录后保存的页面地址，从账号的dict_urls中取
	 */
	static final String[] SAVED_URLS = {"p_course_plan_url", "p_course_homework_url", "p_course_community_url",
			"p_health_url", "message_board_url", "class_library_url"};

	private static LoginViewModel loginViewModel;

	public static LoginViewModel getInstance() {
		if (loginViewModel == null) {
			loginViewModel = new LoginViewModel();
		}
		return loginViewModel;
	}

	/**
	 * 依次尝试LoginIpList中的地址，网络不通时换下一个；成功后保存账号并刷新地址列表
	 */
	public void login(String account, String password, OnAppRequestListener listener) {
		AppContext context = AppContext.getInstance();
		LoginIpList.getAppName(context);
		LoginIpList ipList = new LoginIpList();
		HashMap<String, String> params = new HashMap<>();
		params.put("account", account);
		// The password is hashed with AppUtils.getShaMD5 before it is sent, so the typed text is
		// not put in the request.
		params.put("password", AppUtils.getShaMD5(password));
		params.put("appid", "ieepjz");
		params.put("client", "1");
		params.put("appver", AppUtils.getVersionName());
		params.put("deviceid", AppUtils.getDeviceId(context));
		String first = ipList.getFirstUrl();
		// When there is no address at all, a network error is reported through the listener and no
		// request is made.
		if (first == null) {
			listener.onAppRequest(AppServer.CODE_NETWORK_ERROR, "没有可用的服务器", null);
			return;
		}
		tryLogin(ipList, first + "main/login", params, listener);
	}

	private void tryLogin(final LoginIpList ipList, final String url, final HashMap<String, String> params, final OnAppRequestListener listener) {
		AppServer.interfaceLog(params, url);
		AppServer.getInstance(AppContext.getInstance()).sendLiteHttpRequestString(params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String data) {
				// Only network errors move on to the next address; any other code ends the attempt
				// and is returned as it is. Example: with addresses A, B and C and A unreachable,
				// the request is resent to B; if B answers with code 0, C is never tried.
				if (code == AppServer.CODE_NETWORK_ERROR) {
					String next = ipList.getNextUrl(url);
					UtilsLog.e(TAG, "login fail at " + url + ", next = " + next);
					// A null next means the list is used up, so the last network error falls
					// through to the listener with a null account.
					if (next != null) {
						tryLogin(ipList, next, params, listener);
						return;
					}
				}
				Account account = null;
				if (code == 0) {
					// Reports the working address to the list and refreshes the list from the web,
					// before the account is parsed.
					ipList.getSuccUrl(url);
					ipList.fromWeb(AppContext.getInstance());
					account = new Gson().fromJson(data, Account.class);
					// Saving happens before the listener runs, so getCurrentUid already returns
					// the new id when LoginActivity opens MainActivity.
					saveAccount(account);
				}
				listener.onAppRequest(code, message, account);
			}
		});
	}

	private static void saveAccount(Account account) {
		SharedPreferencesHelper.setAccount(account);
		SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(AppContext.getInstance());
		for (String key : SAVED_URLS) {
			// A missing map or key is stored as an empty string, so every SAVED_URLS key is
			// overwritten on each login and no URL from an earlier account remains.
			String url = account.dict_urls == null ? null : account.dict_urls.get(key);
			sp.setString(key, url == null ? "" : url);
		}
		// userid is written last; AppContext.getCurrentUid reads it, and through that DbHelper
		// picks the user's database.
		sp.setString("userid", account.getUid());
	}

	/**
	 * 通知网关退出登录
	 */
	public void logout(OnAppRequestListener listener) {
		// Goes through ViewModel.callInterface like the other gateway calls; no local account data
		// is cleared here.
		ViewModel.getInstance().callInterface(AppConfig.MAIN_GATEWAY + "main/logout", new HashMap<String, String>(), listener);
	}
}
