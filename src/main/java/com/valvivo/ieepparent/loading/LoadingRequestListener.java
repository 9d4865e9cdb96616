/*
 * Receives the version-check reply and passes the code and payload to AsyncRefreshUIHelper inside
 * a LoadingRefreshListener, which reads the activity from this listener.
 */
package com.valvivo.ieepparent.loading;

import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;

class LoadingRequestListener implements OnAppRequestListener {
	final LoadingActivity activity;
	LoadingRequestListener(LoadingActivity activity){
		this.activity = activity;
	}
	@Override
	public void onAppRequest(int code, String tag, Object obj) {
		AsyncRefreshUIHelper.asyncRefresh(activity, new LoadingRefreshListener(this, code, obj));
	}
	
}
