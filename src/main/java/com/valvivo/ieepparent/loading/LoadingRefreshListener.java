/*
 * Runs on the UI side through AsyncRefreshUIHelper with the result of the version check, and picks
 * what the loading activity does next. A failed request or no newer version leads to init. A newer
 * version with a nonzero force flag opens the forced-update screen. A newer optional version shows
 * the update dialog, unless the user skipped that exact version, in which case it also calls init.
 */
package com.valvivo.ieepparent.loading;

import android.content.Context;
import android.content.Intent;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.ieepparent.appupdate.ForceUpdateActiviy;
import com.valvivo.ieepparent.appupdate.VersionInfo;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.util.AppUtils;

class LoadingRefreshListener implements AsyncRefreshUIHelper.OnRefreshUIListener {

	/**
	 * Gives access to the loading activity through its activity field.
	 */
	final LoadingRequestListener listener;
	/**
	 * Request result code; 0 means obj holds a VersionInfo.
	 */
	final int code;
	final Object obj;
	
	LoadingRefreshListener(LoadingRequestListener listener,int code,Object obj){
		this.listener=listener;
		this.code=code;
		this.obj=obj;
	}
	
	@Override
	public void onRefresh(Context context) {
		if(code==0){
			UtilsLog.e("LoadingActivity", "强制更新获取成功");
			VersionInfo versionInfo=((VersionInfo)obj);
			int force=versionInfo.getForce();
			String curVer=AppUtils.getVersionName();
			String newVer=versionInfo.getVersion();
			// Version the user chose to skip, read from preferences; when none is stored it
			// defaults to "0".
			String passVer=SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("pass_update_version", "0");
			UtilsLog.e("LoadingActivity","curVer = "+curVer+",newVer = "+newVer+",passVer = "+passVer);
			// A positive compareVersion result means the server version is newer than the
			// installed one.
			if(AppUtils.compareVersion(newVer, curVer)>0){//有更新
				if(force!=0){//强制
					UtilsLog.e("LoadingActivity", "强制更新");
					String version = versionInfo.getVersion();
					String changeLog = versionInfo.getChangelog();
					// The forced path does not call init, so the loading screen stays until the
					// update screen takes over.
					Intent intent = new Intent(listener.activity, ForceUpdateActiviy.class);
					intent.putExtra("appver", version);
					intent.putExtra("changelog", changeLog);
					listener.activity.startActivity(intent);
				}else{//非强制
					// Compared as exact strings: passVer "2.0" and newVer "2.0" go to init, while
					// newVer "2.1" shows the dialog.
					if(!passVer.equals(newVer)){
						UtilsLog.e("LoadingActivity", "有更新");
						listener.activity.showUpdateInfo(versionInfo);
					}else{//此版本已经升级取消
						UtilsLog.e("LoadingActivity", "无更新");
						listener.activity.init();
					}
				}
			}else{//当前已经是最新版本
				UtilsLog.e("LoadingActivity", "无更新");
				listener.activity.init();
			}
		}else{
			UtilsLog.e("LoadingActivity", "强制更新获取失败");
			listener.activity.init();
		}
	}

}
