package com.valvivo.core.net;

public  interface OnGetStateCodeListener {
	/**
	 * @Title: onGetStateCodeRequest
	 * @Description: 网络请求后的处理
	 * @param statusCode
	 *            网络状态码
	 * @param message
	 *            网络请求带的返回网络信息
	 * @param response
	 *            网络返回的信息
	 * @param token
	 *            所操作请求对应的token
	 * 
	 * @return void
	 */
	public void onGetStateCodeRequest(int statusCode,String message,String response,int token);
	
}
