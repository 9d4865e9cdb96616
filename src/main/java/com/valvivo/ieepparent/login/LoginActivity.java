/*
 * Entry screen. It goes straight to MainActivity when the stored user id is not "0"; otherwise it
 * collects an account and password. login checks both fields locally, shows a loading dialog and
 * hands the request to LoginViewModel. The result is moved to the UI thread with
 * AsyncRefreshUIHelper, where the dialog is dismissed; success opens MainActivity and failure
 * shows the server message.
 */
package com.valvivo.ieepparent.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;

/**
 * 登录页，已登录时直接进入主页
 */
public class LoginActivity extends BaseActivity {
	private EditText etAccount;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check runs before setContentView, so a logged-in user never sees the login layout.
		if (!"0".equals(AppContext.getInstance().getCurrentUid())) {
			openActivity(MainActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.navigation_title)).setText("登录");
		etAccount = (EditText) findViewById(R.id.et_login_account);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String account = etAccount.getText().toString().trim();
		// Only the account is trimmed; spaces in the password are kept as typed.
		String password = etPassword.getText().toString();
		if (account.length() == 0) {
			showToast("请输入账号");
			return;
		}
		if (password.length() == 0) {
			showToast("请输入密码");
			return;
		}
		showLoadingDialog("正在登录");
		LoginViewModel.getInstance().login(account, password, new OnAppRequestListener() {
			@Override
			public void onAppRequest(final int code, final String message, Object obj) {
				// Passing this activity as the context means the update is dropped if the page is
				// finishing by the time it runs.
				AsyncRefreshUIHelper.asyncRefresh(LoginActivity.this, new AsyncRefreshUIHelper.OnRefreshUIListener() {
					@Override
					public void onRefresh(Context context) {
						cancelLoadingDialog();
						if (code == 0) {
							openActivity(MainActivity.class);
							finish();
						} else {
							showToast(message);
						}
					}
				});
			}
		});
	}
}
