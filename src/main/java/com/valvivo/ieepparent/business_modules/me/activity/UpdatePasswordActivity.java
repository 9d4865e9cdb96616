/*
 * Changes the account password. On button tap the three fields are checked in order: old password
 * present, new password present, repeat equal to new. Only the first failing check is shown as a
 * toast. When all pass, MeViewModel.updatePassword sends the old and new values. The reply message
 * is toasted, and the screen closes only on code 0.
 */
package com.valvivo.ieepparent.business_modules.me.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.me.MeViewModel;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;

/**
 * 修改密码：原密码、新密码、重复新密码
 */
public class UpdatePasswordActivity extends BaseActivity {
	private static final String TAG = "UpdatePasswordActivity";

	private EditText etOld;
	private EditText etNew;
	private EditText etRepeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		((TextView) findViewById(R.id.navigation_title)).setText("修改密码");
		ImageView ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		etOld = (EditText) findViewById(R.id.et_password_old);
		etNew = (EditText) findViewById(R.id.et_password_new);
		etRepeat = (EditText) findViewById(R.id.et_password_repeat);
		findViewById(R.id.btn_password_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePassword();
			}
		});
	}

	private void updatePassword() {
		// Values are not trimmed, so spaces count as password characters and a single space passes
		// the empty checks.
		String oldpw = etOld.getText().toString();
		String newpw = etNew.getText().toString();
		String repeat = etRepeat.getText().toString();
		if (oldpw.length() == 0) {
			showToast("请输入原密码");
		} else if (newpw.length() == 0) {
			showToast("请输入新密码");
		} else if (!newpw.equals(repeat)) {
			showToast("两次输入的新密码不一致");
		} else {
			showLoadingDialog("正在修改");
			MeViewModel.getInstance().updatePassword(oldpw, newpw, new OnAppRequestListener() {
				@Override
				public void onAppRequest(final int code, final String message, Object obj) {
					// The reply is handled through AsyncRefreshUIHelper. The dialog closes first,
					// and on failure the fields keep their input for another try.
					AsyncRefreshUIHelper.asyncRefresh(UpdatePasswordActivity.this, new AsyncRefreshUIHelper.OnRefreshUIListener() {
						@Override
						public void onRefresh(Context context) {
							UtilsLog.i(TAG, "updatePassword code = " + code);
							cancelLoadingDialog();
							showToast(message);
							if (code == 0) {
								finish();
							}
						}
					});
				}
			});
		}
	}
}
