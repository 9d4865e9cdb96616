/*
 * Shows the app's download address and shares it on button tap through UMShareHelper. The share
 * uses the app name as title, a fixed description and the ieep drawable as image.
 */
package com.valvivo.ieepparent.business_modules.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.util.UMShareHelper;

/**
 * 分享应用：把应用的下载地址分享给好友
 */
public class MeShareActivity extends BaseActivity {
	/**
	 * 应用下载页，与检查更新时打开的地址相同
	 */
	private static final String DOWNLOAD_URL = "http://download.example/p";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_share);
		((TextView) findViewById(R.id.navigation_title)).setText("分享应用");
		ImageView ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_share_url)).setText("下载地址：" + DOWNLOAD_URL);
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same DOWNLOAD_URL feeds both the visible text and the shared link, so
				// changing it updates both.
				UMShareHelper.shareUrl(MeShareActivity.this, getString(R.string.app_name),
						"幼儿园家园共育，班级动态、老师和课程尽在掌握", DOWNLOAD_URL, R.drawable.ieep);
			}
		});
	}
}
