/*
 * Base screen that registers itself with AppManager on create and unregisters on destroy. It
 * offers helpers for toasts, a single reusable loading dialog, a two-button dialog, starting
 * another screen and the soft keyboard. The toast and loading-dialog helpers post their work with
 * runOnUiThread, so worker threads may call them. showDialog and the keyboard helpers run on the
 * calling thread.
 */
package com.valvivo.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valvivo.core.util.AppManager;

/**
 * 所有页面的基类：提示、加载框、对话框、软键盘，并登记到AppManager
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Created lazily by the first showLoadingDialog call and reused afterwards, so repeated calls
	 * update one dialog instead of stacking new ones.
	 */
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the screen goes away, so a showing dialog is not left attached to a
		// destroyed window.
		cancelLoadingDialog();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示加载框，已显示时只更新文字
	 */
	public void showLoadingDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A finishing screen gets no dialog, because showing one on a closing window can
				// fail.
				if (isFinishing()) {
					return;
				}
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(BaseActivity.this);
					// The back key cannot dismiss it; only cancelLoadingDialog closes it.
					loadingDialog.setCancelable(false);
				}
				loadingDialog.setMessage(msg);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});
	}

	public void cancelLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showDialog(String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// Builds the dialog on the calling thread, so call this from the UI thread. A finishing
		// screen shows nothing and its listeners never fire.
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(okText, okListener)
					.setNegativeButton(cancelText, cancelListener)
					.create()
					.show();
		}
	}

	public void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
