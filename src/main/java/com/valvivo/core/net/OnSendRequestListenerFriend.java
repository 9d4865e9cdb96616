/*
 * Callback for paged relationship results that hands over the id to request the next page.
 */
package com.valvivo.core.net;

public interface OnSendRequestListenerFriend {

	/**
	 * 返回用户关系数据
	 * nextid网络请求返回的下一页id
	 * stateCode网络请求返回的协议号
	 * Message网络请求返回的协议信息
	 * Data网络请求返回的协议数据
	 * **/
		void onSendRequestfriend(int stateCode, String Message, String Data,
				int nextid);
		
	
}
