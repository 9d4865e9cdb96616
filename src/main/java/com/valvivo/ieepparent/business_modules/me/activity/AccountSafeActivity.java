/*
 * Shows the account-security page, which has a back button and one row that opens the
 * change-password screen. That row reuses a profile-style layout, with its name text set to "修改密码"
 * and its avatar and info views hidden. ViewUtils.inject wires both the annotated fields and the
 * annotated onClick.
 */
package com.valvivo.ieepparent.business_modules.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.activity.BaseActivity;

/**
 * 账号安全页面
 */
public class AccountSafeActivity extends BaseActivity {
	private static final String TAG = "AccountSafeActivity";

	@ViewInject(R.id.navigation_left_iv)
	private ImageView btn_left;
	@ViewInject(R.id.navigation_title)
	private TextView tv_title;
	private TextView tvName;
	private ImageView ivAvatar;
	private TextView tvInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_safe);
		UtilsLog.i(TAG, "onCreate");
		ViewUtils.inject(this);
		// These three views are not annotated, so they are looked up by hand after setContentView.
		// initView needs them to be non-null.
		tvName = (TextView) findViewById(R.id.tv_me_info_name);
		ivAvatar = (ImageView) findViewById(R.id.iv_me_info_avatar);
		tvInfo = (TextView) findViewById(R.id.tv_me_info_info);
		initView();
	}

	private void initView() {
		btn_left.setVisibility(View.VISIBLE);
		tv_title.setText("账号安全");
		tvName.setText("修改密码");
		ivAvatar.setVisibility(View.GONE);
		tvInfo.setVisibility(View.GONE);
	}

	/**
	 * ViewUtils.inject binds this method to both view ids, and it dispatches on the clicked view's
	 * id.
	 */
	@OnClick({R.id.layout_idsafe_updatepw, R.id.navigation_left_iv})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_idsafe_updatepw:
				openActivity(UpdatePasswordActivity.class);
				break;
			case R.id.navigation_left_iv:
				onBackPressed();
				break;
			default:
				break;
		}
	}

}
