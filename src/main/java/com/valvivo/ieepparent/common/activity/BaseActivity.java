/*
 * Builds on the core base activity with dialog helpers and one popup window reused for the life of
 * the activity. Both dialog helpers do nothing once the activity is finishing. The popup is built
 * once, on the first getPopupWindow call, and each later call only resets its height.
 */
package com.valvivo.ieepparent.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.valvivo.ieepparent.R;

public class BaseActivity extends com.valvivo.core.BaseActivity{
	/**
	 * Height selectors for getPopupWindow; any value other than POPUPWINDOE_WRAP_CONTENT gives
	 * full height.
	 */
	public static final int POPUPWINDOE_MATCH_PARENT = 1;
	public static final int POPUPWINDOE_WRAP_CONTENT = 2;
	private PopupWindow mPopupWindow;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Shows a list with selectPosition checked; taps on items go to mOkOnClickListener, and the
	 * cancel button closes the dialog without a callback.
	 */
	public void showDialog(String title,String[] item,
			DialogInterface.OnClickListener mOkOnClickListener,int selectPosition) {
		if (!this.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setSingleChoiceItems(item, selectPosition, mOkOnClickListener);
			builder.setNegativeButton("取消", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Shows a message dialog; only the positive button calls onSuccessListener, and cancel just
	 * closes it.
	 */
	public void showDialog(String title, String message, String buttonText, DialogInterface.OnClickListener onSuccessListener) {
		if (!this.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(buttonText, onSuccessListener);
			builder.setNegativeButton("取消",null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * The setup block runs only on the first call. Outside touches dismiss the popup, and because
	 * an input method is needed and SOFT_INPUT_ADJUST_RESIZE is set, the content resizes when the
	 * keyboard opens.
	 */
	public PopupWindow getPopupWindow(int heightType) {
		if(mPopupWindow == null) {
			mPopupWindow = new PopupWindow(this);
			mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.half_transparent)));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// Height is set again on every call, so the same window can switch between full-screen and
		// content height.
		if(heightType == POPUPWINDOE_WRAP_CONTENT) {
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		} else {
			mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		}
		return mPopupWindow;
	}
	
	/**
	 * Does nothing if getPopupWindow has never been called.
	 */
	public void hidePopWindow() {
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

}
