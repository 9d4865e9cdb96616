/*
 * Runs the main screen. Four bottom tabs switch between fragments that are created on first use.
 * The second tab instead shows a class area with three sub-tabs and a publish button. onCreate
 * records the screen size, starts push and resource updates, wires the tab clicks, then opens the
 * first tab. Fragments are kept in two arrays and switched by hide/show in one transaction, so
 * each keeps its state across tab changes. A class post comes back from PublishNewsActivity, has
 * any images uploaded in order, and is then sent to the gateway; after that the news fragment
 * reloads.
 */
package com.valvivo.ieepparent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.upload.Upload2UpYunHelper;
import com.valvivo.core.upload.UploadListener;
import com.valvivo.ieepparent.business_modules.course.CourseFragment;
import com.valvivo.ieepparent.business_modules.home.HomeFragment;
import com.valvivo.ieepparent.business_modules.me.MeFragment;
import com.valvivo.ieepparent.business_modules.myclass.ClassViewModel;
import com.valvivo.ieepparent.business_modules.myclass.activity.PublishNewsActivity;
import com.valvivo.ieepparent.business_modules.myclass.entity.ClassNew;
import com.valvivo.ieepparent.business_modules.myclass.fragment.ClassLibraryFragment;
import com.valvivo.ieepparent.business_modules.myclass.fragment.ClassNewsFragment;
import com.valvivo.ieepparent.business_modules.myclass.fragment.ClassTeachersFragment;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.ViewModel;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.push.PushHelper;
import com.valvivo.ieepparent.resourcemanager.ResourceManagerHelper;
import com.valvivo.ieepparent.util.ScreenSizeHolder;
import com.valvivo.ieepparent.util.TablineUtil;

import java.util.HashMap;

/**
 * 主页：首页、班级（动态/老师/图书）、课程、我的
 */
public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	/**
	 * Request code checked in onActivityResult to pick up the post returned by
	 * PublishNewsActivity.
	 */
	private static final int REQUEST_PUBLISH = 21;

	private TextView[] tabs;
	private TextView[] classTabs;
	private View layoutClass;
	private View tabLine;
	private TextView tvPublish;
	/**
	 * Indexed like tabs. Slot 1 is never filled, because the class tab shows layoutClass instead
	 * of a fragment.
	 */
	private final Fragment[] mainFragments = new Fragment[4];
	/**
	 * Indexed like classTabs: news, teachers, library. Each slot is filled the first time its
	 * sub-tab is selected.
	 */
	private final Fragment[] classFragments = new Fragment[3];
	private final TablineUtil tablineUtil = new TablineUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Must run before the tab line width below reads ScreenSizeHolder.screenWidth.
		ScreenSizeHolder.setScreenSize(dm.widthPixels, dm.heightPixels);
		SharedPreferencesHelper.getAccount();

		PushHelper.initPush(this);
		if (PushHelper.isHuawei()) {
			PushHelper.initHuawei(this);
		}
		ResourceManagerHelper resourceManagerHelper = new ResourceManagerHelper(this);
		resourceManagerHelper.handleResource();
		resourceManagerHelper.updateNewVersion();

		tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_home), (TextView) findViewById(R.id.tv_tab_class),
				(TextView) findViewById(R.id.tv_tab_course), (TextView) findViewById(R.id.tv_tab_me)};
		for (int i = 0; i < tabs.length; i++) {
			// Copied to a final local so each listener keeps its own tab index.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		classTabs = new TextView[]{(TextView) findViewById(R.id.tv_class_news), (TextView) findViewById(R.id.tv_class_teachers),
				(TextView) findViewById(R.id.tv_class_library)};
		for (int i = 0; i < classTabs.length; i++) {
			final int index = i;
			classTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectClassTab(index);
				}
			});
		}
		layoutClass = findViewById(R.id.layout_class);
		tabLine = findViewById(R.id.view_class_tabline);
		// One third of the screen width, one slot per class sub-tab; selectClassTab then offsets
		// it by index/3.
		tabLine.getLayoutParams().width = ScreenSizeHolder.screenWidth / 3;
		tvPublish = (TextView) findViewById(R.id.tv_class_publish);
		tvPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MainActivity.this, PublishNewsActivity.class), REQUEST_PUBLISH);
			}
		});
		// Opens the home tab, which creates HomeFragment on this first call.
		selectTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushHelper.clearNotification();
	}

	/**
	 * Marks the clicked tab selected and hides every other created main fragment. It then either
	 * shows the class area or adds/shows the tab's fragment. For index 1 the transaction commits
	 * before selectClassTab, which opens its own transaction. That call happens only on first
	 * entry, so the news sub-tab appears; later entries leave the class fragments as they were.
	 */
	private void selectTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
			if (mainFragments[i] != null && i != index) {
				ft.hide(mainFragments[i]);
			}
		}
		if (index == 1) {
			layoutClass.setVisibility(View.VISIBLE);
			ft.commit();
			if (classFragments[0] == null) {
				selectClassTab(0);
			}
			return;
		}
		layoutClass.setVisibility(View.GONE);
		if (mainFragments[index] == null) {
			// Index 1 returns above, so the last branch only ever creates MeFragment, for index 3.
			mainFragments[index] = index == 0 ? new HomeFragment() : index == 2 ? new CourseFragment() : new MeFragment();
			ft.add(R.id.main_content, mainFragments[index]);
		} else {
			ft.show(mainFragments[index]);
		}
		ft.commit();
	}

	private void selectClassTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < classTabs.length; i++) {
			classTabs[i].setSelected(i == index);
			if (classFragments[i] != null && i != index) {
				ft.hide(classFragments[i]);
			}
		}
		if (classFragments[index] == null) {
			if (index == 0) {
				classFragments[index] = new ClassNewsFragment();
			} else if (index == 1) {
				classFragments[index] = new ClassTeachersFragment();
			} else {
				// Read only when the library fragment is first created, so a URL stored later does
				// not reach an existing fragment.
				String url = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("class_library_url", "");
				classFragments[index] = ClassLibraryFragment.newInstance(url, null);
			}
			ft.add(R.id.class_content, classFragments[index]);
		} else {
			ft.show(classFragments[index]);
		}
		ft.commit();
		// Offset as a fraction of the width: index 2 gives 2/3f, which puts the line under the
		// third sub-tab.
		tablineUtil.setTablineMargin(tabLine, index / 3f);
		tvPublish.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the publish request carries the post, under the "classnew" extra.
		if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
			publish((ClassNew) data.getSerializableExtra("classnew"));
		}
	}

	/**
	 * 发布动态：有图片时先把图片按顺序传到又拍云，再把图片地址随动态发给网关，成功后刷新动态列表
	 */
	private void publish(final ClassNew classNew) {
		// Without images the post goes straight to the gateway. Otherwise the upload runs first
		// and its URL replaces the image list before posting.
		if (classNew.getImgs() == null || classNew.getImgs().length() == 0) {
			showLoadingDialog("正在发布");
			postClassNew(classNew);
			return;
		}
		showLoadingDialog("正在上传图片");
		// The fourth argument is the current epoch time in seconds plus
		// AppConfig.UPYUN_EXPIRATION.
		Upload2UpYunHelper helper = new Upload2UpYunHelper(AppConfig.UPYUN_BUCKET, AppConfig.UPYUN_API_KEY,
				AppConfig.UPYUN_URL, System.currentTimeMillis() / 1000 + AppConfig.UPYUN_EXPIRATION);
		helper.setUploadListener(new UploadListener() {
			@Override
			public void onUploadBegin() {
			}

			@Override
			public void onUploadProgress(int progress) {
				// Called for each progress report with the percentage in the text, e.g.
				// "正在上传图片40%".
				showLoadingDialog("正在上传图片" + progress + "%");
			}

			@Override
			public void onUploadFailure(String error) {
				// On failure the post is never sent; the user has to publish again.
				cancelLoadingDialog();
				showToast("图片上传失败");
			}

			@Override
			public void onUploadSuccess(String url) {
				// The uploaded address replaces the local image value, so the gateway receives the
				// remote URL.
				classNew.setImgs(url);
				postClassNew(classNew);
			}
		});
		helper.uploadImagesByOrder(classNew.getImgs());
	}

	private void postClassNew(ClassNew classNew) {
		// The reply is handed through AsyncRefreshUIHelper to onRefresh, where the dialog closes
		// and the result is shown.
		ClassViewModel.getInstance().addTwitter(classNew, new OnAppRequestListener() {
			@Override
			public void onAppRequest(final int code, final String message, Object obj) {
				AsyncRefreshUIHelper.asyncRefresh(MainActivity.this, new AsyncRefreshUIHelper.OnRefreshUIListener() {
					@Override
					public void onRefresh(Context context) {
						cancelLoadingDialog();
						if (code == 0) {
							// Slot 0 is filled here, because the publish button is only visible
							// once the news sub-tab has been selected.
							showToast("发布成功");
							((ClassNewsFragment) classFragments[0]).notifyNewsDataChanged();
						} else {
							showToast(message);
						}
					}
				});
			}
		});
	}

	/**
	 * 把推送服务下发的clientid报给网关
	 */
	public static void onUpdateClientId() {
		String clientid = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("clientid", "");
		// Nothing is sent until a client id is stored and the current uid is something other than
		// "0".
		if (clientid.length() == 0 || "0".equals(AppContext.getInstance().getCurrentUid())) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("clientid", clientid);
		params.put("pushmode", PushHelper.getPushMode());
		params.put("brand", PushHelper.getBrand());
		ViewModel.getInstance().callInterface(AppConfig.MAIN_GATEWAY + "main/updateClientId", params, new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String message, Object obj) {
				// The result is only logged; a failed report is not retried here.
				UtilsLog.e(TAG, "updateClientId code = " + code + ", " + message);
			}
		});
	}
}
