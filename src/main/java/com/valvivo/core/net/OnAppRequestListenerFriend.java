/*
 * Callback for a finished request carrying state code, message, data object and id.
 */
package com.valvivo.core.net;

public interface OnAppRequestListenerFriend {
	//请求返回之后的处理
	void onAppRequestFriend(int stateCode, String message, Object data,
			int id);
	
}
