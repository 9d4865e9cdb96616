/*
 * Takes feedback text and submits it through MeViewModel. The input is trimmed, and an empty
 * result is refused with a toast before any request. Otherwise a loading dialog shows until the
 * reply. The reply message is toasted in every case, and the screen closes only on code 0.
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
 * 意见反馈
 */
public class MeOpinionActivity extends BaseActivity {
	private static final String TAG = "MeOpinionActivity";

	private EditText etOpinion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_opinion);
		((TextView) findViewById(R.id.navigation_title)).setText("意见反馈");
		ImageView ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		etOpinion = (EditText) findViewById(R.id.et_opinion);
		findViewById(R.id.btn_opinion_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String txt = etOpinion.getText().toString().trim();
		// Because of the trim, input of only whitespace counts as empty.
		if (txt.length() == 0) {
			showToast("请输入反馈内容");
			return;
		}
		showLoadingDialog("正在提交");
		MeViewModel.getInstance().feedback(txt, new OnAppRequestListener() {
			@Override
			public void onAppRequest(final int code, final String message, Object obj) {
				// The reply is handled in onRefresh through AsyncRefreshUIHelper, where the dialog
				// closes before the toast.
				AsyncRefreshUIHelper.asyncRefresh(MeOpinionActivity.this, new AsyncRefreshUIHelper.OnRefreshUIListener() {
					@Override
					public void onRefresh(Context context) {
						UtilsLog.i(TAG, "feedback code = " + code);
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
