/*
 * Shows the about page: a back button, a title built from the app name, a header with the
 * installed version, and a list of three rows: feedback, share and check for updates. onCreate
 * builds the views, fills the list, then starts one silent version check. Each check's result goes
 * through AsyncRefreshUIHelper. A normal update or no-update result is posted to mHandler, which
 * relabels the update row. A forced update opens ForceUpdateActiviy directly. The firstcheck flag
 * keeps the automatic check quiet, so only later manual checks from the update row show a dialog
 * or toast.
 */
package com.valvivo.ieepparent.business_modules.me.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnDownloadListener;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.appupdate.AppUpdateViewModel;
import com.valvivo.ieepparent.appupdate.ForceUpdateActiviy;
import com.valvivo.ieepparent.appupdate.VersionInfo;
import com.valvivo.ieepparent.business_modules.me.adapter.ServicesAdapter;
import com.valvivo.ieepparent.business_modules.me.entity.MeItem;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.util.AppUtils;
import com.valvivo.ieepparent.widget.UpdateInfoDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 关于我们页面
 */
public class AboutUsActivity extends BaseActivity {
	private static final String TAG = "AboutUsActivity";

	/**
	 * What codes for mHandler messages: HAS_UPDATE carries the VersionInfo in obj, while NO_UPDATE
	 * carries nothing.
	 */
	private static final int HAS_UPDATE = 1;
	private static final int NO_UPDATE = 2;

	@ViewInject(R.id.navigation_left_iv)
	private ImageView btn_left;
	@ViewInject(R.id.navigation_title)
	private TextView tv_title;
	@ViewInject(R.id.lv_about_services)
	private ListView listView;
	private TextView tvVersion;
	private ServicesAdapter adapter;
	private ArrayList<MeItem> items;
	private UpdateInfoDialog updateInfoDialog;
	private String versionStatus = "";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		UtilsLog.i(TAG, "onCreate");
		// Injection has to run before initview, which dereferences btn_left and tv_title at once.
		ViewUtils.inject(this);
		// initview creates tvVersion inside the list header, so it must run before initdata
		// appends the version text to it.
		initview();
		initdata();
		getVersionInfo();
	}

	/**
	 * 获取更新状态
	 */
	private void getVersionInfo() {
		// Called once from onCreate and again on each tap of the update row. Any non-zero code
		// only shows a network toast and sends no handler message, so firstcheck keeps its value
		// after a failure.
		AppUpdateViewModel appUpdateViewModel = new AppUpdateViewModel();
		appUpdateViewModel.getVersionInfo(new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String msg, final Object obj) {
				AsyncRefreshUIHelper.asyncRefresh(AboutUsActivity.this, new AsyncRefreshUIHelper.OnRefreshUIListener() {
					@Override
					public void onRefresh(Context context) {
						// Cancels the "检查更新中" dialog raised by a manual check. On the automatic
						// first check, nothing has been shown yet.
						cancelLoadingDialog();
						if (code == 0) {
							UtilsLog.e(TAG, "更新状态获取成功");
							VersionInfo versionInfo = (VersionInfo) obj;
							int force = versionInfo.getForce();//更新类型 0:普通升级  非0:强制升级
							String curVer = AppUtils.getVersionName();//获得当前app版本
							String newVer = versionInfo.getVersion();//获得服务器最新版本
							// An update counts only when compareVersion(newVer, curVer) returns a
							// positive value. Any other result takes the no-update branch.
							if (AppUtils.compareVersion(newVer, curVer) > 0) {
								if (force == 0) {//有更新
									UtilsLog.e(TAG, "有更新");
									Message msg = mHandler.obtainMessage();
									msg.what = HAS_UPDATE;
									msg.obj = versionInfo;
									mHandler.sendMessage(msg);
								} else {//强制更新
									UtilsLog.e(TAG, "强制更新");
									String version = versionInfo.getVersion();//更新版本
									String changelog = versionInfo.getChangelog();//更新内容
									//强制更新界面
									Intent intent = new Intent(AboutUsActivity.this, ForceUpdateActiviy.class);
									// ForceUpdateActiviy reads these two extras, "appver" and
									// "changelog". This branch posts no handler message, so the
									// update row label and firstcheck stay unchanged.
									intent.putExtra("appver", version);
									intent.putExtra("changelog", changelog);
									startActivity(intent);
								}
							} else {//无更新
								UtilsLog.e(TAG, "无更新");
								Message msg = mHandler.obtainMessage();
								msg.what = NO_UPDATE;
								mHandler.sendMessage(msg);
							}
						} else {
							UtilsLog.e(TAG, "强制更新获取失败");
							showToast("获取更新异常,请检查网络");
						}
					}
				});
			}
		});
	}

	private void initview() {
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title.setText("关于" + getResources().getText(R.string.app_name));

		View header = View.inflate(this, R.layout.block_about_header, null);
		tvVersion = (TextView) header.findViewById(R.id.tv_about_app_version);
		// Adding the header shifts the list positions by one. The three items therefore arrive in
		// onItemClick as positions 1 to 3, not 0 to 2.
		listView.addHeaderView(header);
	}

	private void initdata() {
		// append keeps the header's layout text and adds the version after it. For example, a
		// version name of 1.2.0 adds " 版本 1.2.0".
		tvVersion.append(" 版本 " + AppUtils.getVersionName());
		items = new ArrayList<MeItem>();
		items.add(new MeItem(R.drawable.me_icon_suggest, "意见反馈", null));
		items.add(new MeItem(R.drawable.me_icon_shareapp, "分享应用", null));
		items.add(new MeItem(R.drawable.me_icon_update, "检查更新", null));

		adapter = new ServicesAdapter(this, items);
		listView.setAdapter(adapter);

		// position 0 is the header view
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 2 is items[1] ("分享应用"), position 3 is items[2] ("检查更新"), and position 1
				// is items[0] ("意见反馈").
				if (position == 2) {
					openActivity(MeShareActivity.class);
				} else if (position == 3) {
					showLoadingDialog("检查更新中");
					getVersionInfo();
				} else if (position == 1) {
					openActivity(MeOpinionActivity.class);
				}
			}
		});
	}

	/**
	 * Starts true, so the check from onCreate only relabels the update row. The first handled
	 * message clears it, and later results then show the dialog or toast.
	 */
	private boolean firstcheck = true;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HAS_UPDATE:
					//提示更新
					VersionInfo info = (VersionInfo) msg.obj;
					versionStatus = "发现新版本";
					// Index 2 is the "检查更新" row added third in initdata. Its info text shows the
					// result next to the row.
					items.get(2).setInfo(versionStatus);
					adapter.notifyDataSetChanged();
					if (!firstcheck && info != null) {
						showUpdateInfo(info);
					}
					cancelLoadingDialog();

					break;
				case NO_UPDATE:
					//无更新
					versionStatus = "已经是最新版本";
					items.get(2).setInfo(versionStatus);
					adapter.notifyDataSetChanged();
					if (!firstcheck) {
						showToast("已经是最新版本");
					}
					cancelLoadingDialog();
					break;
			}
			// Runs after either message type, so only the very first handled result is silent.
			firstcheck = false;
		}
	};

	/**
	 * The dialog is built lazily once and then reused, with initData filling in version and
	 * changelog on every call. The confirm button opens the download page through an ACTION_VIEW
	 * intent and closes the dialog. The other button only closes it.
	 */
	private void showUpdateInfo(VersionInfo result) {
		if (updateInfoDialog == null) {
			updateInfoDialog = new UpdateInfoDialog(this);
		}
		updateInfoDialog.initData(result.getVersion(), result.getChangelog(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://download.example/p");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				updateInfoDialog.cancel();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateInfoDialog.cancel();
			}
		});
		updateInfoDialog.hideCheckbox();
		updateInfoDialog.show();
	}


	/**
	 * Rejects a null or empty url with a toast. Otherwise the file is saved under
	 * AppConfig.APK_SAVE_PATH, and onDownloadStart dismisses updateInfoDialog, so that dialog must
	 * already exist.
	 */
	private void downloadApk(String url) {
		if (url != null && !"".equals(url)) {
			UtilsLog.e(TAG, "download apk url = " + url);
			AppServer.getInstance(AppContext.getInstance()).downloadFile(url, AppConfig.APK_SAVE_PATH, new OnDownloadListener() {
				@Override
				public void onDownloadStart(int code, String msg) {
					UtilsLog.e(TAG, msg);
					updateInfoDialog.dismiss();
					showLoadingDialog("正在下载");
				}

				@Override
				public void onDownloading(int code, String msg, int process) {
					UtilsLog.e(TAG, msg + " process = " + process);
					// Each progress callback re-calls showLoadingDialog with the new percentage.
					// For example, process 45 shows "正在下载45%".
					showLoadingDialog("正在下载" + process + "%");
				}

				@Override
				public void onDownloadEnd(int code, String msg, String savePath) {
					UtilsLog.e(TAG, msg + ",下载成功");
					cancelLoadingDialog();
					Intent mInstall = new Intent(Intent.ACTION_VIEW);
					// The APK MIME type makes the system route this intent to the package
					// installer for the saved file.
					mInstall.setDataAndType(Uri.fromFile(new File(savePath)),"application/vnd.android.package-archive");
					mInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mInstall);
				}

				@Override
				public void onDownloadError(int code, String msg) {
					Log.e(TAG, msg);
					cancelLoadingDialog();
					showToast(msg);
				}
			});
		} else {
			showToast("下载链接异常！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops HAS_UPDATE or NO_UPDATE messages still queued, so they are not handled after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
