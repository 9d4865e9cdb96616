package com.valvivo.ieepparent.business_modules.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.activity.BaseActivity;

/**
 * 任务
 */
public class SubMissionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_mission);
		((TextView) findViewById(R.id.navigation_title)).setText("任务");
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
