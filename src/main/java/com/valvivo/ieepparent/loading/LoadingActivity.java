/*
 * Full-screen splash that starts a version check when created. The reply goes through
 * LoadingRequestListener and LoadingRefreshListener, which either call showUpdateInfo or init
 * here, or open the forced-update screen. Accepting the optional update downloads the APK through
 * AppServer. Each download callback is posted as a message to handler, which shows progress, opens
 * the package installer on success, or shows the error and continues with init on failure. init
 * opens LoginActivity after one second and finishes this activity.
 */
package com.valvivo.ieepparent.loading;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.OnDownloadListener;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.appupdate.AppUpdateViewModel;
import com.valvivo.ieepparent.appupdate.VersionInfo;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.login.LoginActivity;
import com.valvivo.ieepparent.widget.UpdateInfoDialog;

import java.io.File;

public class LoadingActivity extends BaseActivity {
	/**
	 * Message codes sent from the download callbacks and dispatched in handler.
	 */
	private final static int DOWNLOAD_BEGIN = 1;
	private final static int DOWNLOAD_PROGRESS = 2;
	private final static int DOWNLOAD_SUCCESS = 3;
	private final static int DOWNLOAD_FAIL = 4;
	private final static String TAG = "LoadingActivity";
	/**
	 * Created on the first showUpdateInfo call and reused after that; handler also dismisses it
	 * when a download starts.
	 */
	private UpdateInfoDialog updateInfoDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);
		AppUpdateViewModel.getInstance().getVersionInfo(new LoadingRequestListener(this));
	}
	
	/**
	 * Package-private so LoadingRefreshListener can call it. The first button starts the download
	 * from the update URL; the second closes the dialog and moves on to login through init.
	 */
	final void showUpdateInfo(final VersionInfo versionInfo){
		if(updateInfoDialog==null){
			updateInfoDialog=new UpdateInfoDialog(this);
		}
		updateInfoDialog.initData(versionInfo.getVersion(),versionInfo.getChangelog(),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showToast("开始下载");
				downloadApk(versionInfo.getUpdate_url());
			}
		},new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				updateInfoDialog.cancel();
				init();
			}
		});
		updateInfoDialog.show();
	}
	
	private void downloadApk(String url){
		// A null or empty URL only shows a toast, and the dialog stays open.
		if(url!=null && !"".equals(url)){
			UtilsLog.e(TAG, "download apk url = "+url);
			AppServer.getInstance(AppContext.getInstance()).downloadFile(url, AppConfig.APK_SAVE_PATH, new OnDownloadListener() {
				
				@Override
				public void onDownloadStart(int code, String message) {
					UtilsLog.e(TAG, message);
					// The callbacks touch no views themselves; they send messages so that handler
					// does the UI work on the thread it was created on.
					handler.sendEmptyMessage(DOWNLOAD_BEGIN);
				}
				
				@Override
				public void onDownloading(int code, String message,int process) {
					UtilsLog.e(TAG, message + " process = " + process);
					Message msg = handler.obtainMessage();
					// arg1 carries the progress value, which handler shows as a percentage.
					msg.arg1 = process;
					msg.what = DOWNLOAD_PROGRESS;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onDownloadEnd(int code, String message,String path) {
					UtilsLog.e(TAG, message + ",下载成功");
					Message msg = handler.obtainMessage();
					// obj carries the saved file path that the installer intent opens.
					msg.obj = path;
					msg.what = DOWNLOAD_SUCCESS;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onDownloadError(int code, String message) {
					Log.e(TAG, message);
					Message msg = handler.obtainMessage();
					msg.obj = message;
					msg.what = DOWNLOAD_FAIL;
					handler.sendMessage(msg);
				}
			});
		}else{
			showToast("下载链接异常！");
		}
	}
	
	/**
	 * Posts the move to LoginActivity with a 1000 ms delay, then finishes this activity so back
	 * does not return to the splash.
	 */
	final void init() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				openActivity(LoginActivity.class);
				finish();
			}
		}, 1000);
	}
	
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the looper of the
	 * thread that builds the activity.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==DOWNLOAD_BEGIN){
				// updateInfoDialog always exists at this point, because downloads are started only
				// from its button.
				updateInfoDialog.dismiss();
				showLoadingDialog("正在下载");
			}else if(msg.what==DOWNLOAD_PROGRESS){
				// Calls showLoadingDialog again for each update, for example "正在下载45%" when arg1
				// is 45.
				showLoadingDialog("正在下载"+msg.arg1+"%");
			}else if(msg.what==DOWNLOAD_SUCCESS){
				cancelLoadingDialog();
				Intent i = new Intent(Intent.ACTION_VIEW);          
				// The path is turned into a string and opened with the APK MIME type; after this
				// branch init is not called, so login does not open.
				i.setDataAndType(Uri.fromFile(new File("" + msg.obj)), "application/vnd.android.package-archive");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LoadingActivity.this.startActivity(i); 
			}else if(msg.what==DOWNLOAD_FAIL){
				// On failure the error text is shown and startup continues to login.
				cancelLoadingDialog();
				showToast(msg.obj.toString());
				init();
			}
		};
	};
}
