/*
 * Shows the missions of one home-screen group handed over by the caller. The title comes from the
 * "title" extra and the list from the serialized "array" extra. Tapping a mission marks it read
 * through HomeViewModel and, when it has a non-empty URL, opens that page through WebViewUtil.
 * Long presses do nothing.
 */
package com.valvivo.ieepparent.business_modules.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.home.adapter.HomeAdapter;
import com.valvivo.ieepparent.business_modules.home.entity.Mission;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.util.WebViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务：首页一个分组里的任务
 */
public class SubMissionActivity extends BaseActivity {
	private List<Mission> mDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_mission);
		((TextView) findViewById(R.id.navigation_title)).setText(getIntent().getStringExtra("title"));
		ImageView ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The caller must put an ArrayList of Mission under "array"; any other serialized type
		// fails this cast.
		mDatas = (ArrayList<Mission>) getIntent().getSerializableExtra("array");
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		HomeAdapter adapter = new HomeAdapter(this, mDatas);
		adapter.setOnItemClickListener(new RecyclerViewOnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// position indexes mDatas, the same list the adapter was built with.
				Mission mission = mDatas.get(position);
				// The mission is marked read before the URL check, so missions without a link are
				// still marked.
				HomeViewModel.getInstance().readMission(mission);
				String url = mission.getUrl();
				if (url != null && !"".equals(url)) {
					WebViewUtil.getInstance().openWebBrowser(SubMissionActivity.this, url, null);
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		});
		recyclerView.setAdapter(adapter);
	}
}
