/*
 * Callback that takes a result code, a message and an untyped result object.
 */
package com.valvivo.core.net;

public interface OnAppRequestListener {
	//请求返回之后的处理
	void onAppRequest(int code, String message, Object obj);
}
