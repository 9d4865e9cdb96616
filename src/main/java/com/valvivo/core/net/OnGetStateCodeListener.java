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
	 * @param stateCode
	 *            网络请求返回的状态码
	 * 
	 * @return void
	 */
	public void onGetStateCodeRequest(int statusCode,String message,String response,int stateCode);
	
}
