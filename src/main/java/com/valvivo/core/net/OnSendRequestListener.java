/*
 * Callback for AppServer requests; besides server codes, stateCode may be CODE_NETWORK_ERROR or
 * CODE_DATA_ERROR.
 */
package com.valvivo.core.net;

public interface OnSendRequestListener {

	/**
	 * stateCode网络请求返回的协议号，0为成功
	 * message网络请求返回的协议信息
	 * data网络请求返回的协议数据（json文本）
	 */
	void onSendRequest(int stateCode, String message, String data);
}
