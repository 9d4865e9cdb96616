package com.valvivo.ieepparent.business_modules.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.activity.BaseActivity;

/**
 * 意见反馈
 */
public class MeOpinionActivity extends BaseActivity {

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
	}
}
