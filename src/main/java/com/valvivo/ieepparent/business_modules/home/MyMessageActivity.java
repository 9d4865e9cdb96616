/*
 * Lists the locally stored messages, newest first, and marks the unread ones as read. onCreate
 * loads every Message row ordered by date and binds the rows to the list. readMessages then
 * reports each unread message to the gateway and saves its new status locally. RESULT_OK is set
 * even when nothing was unread.
 */
package com.valvivo.ieepparent.business_modules.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.home.adapter.MyMessageAdapter;
import com.valvivo.ieepparent.business_modules.home.entity.Message;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.DbHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：本地保存的消息，新的在前；打开即标为已读
 */
public class MyMessageActivity extends BaseActivity {
	private static final String TAG = "MyMessageActivity";
	/**
	 * Starts as an empty list, which stays in use if the query throws.
	 */
	private List<Message> mDatas = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		((TextView) findViewById(R.id.navigation_title)).setText("我的消息");
		ImageView ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		try {
			// The true flag orders by date descending. date is a String, so rows sort by text,
			// which matches time order only if all dates share one fixed format.
			mDatas = DbHelper.getDB(AppContext.getInstance())
					.findAll(Selector.from(Message.class).orderBy("date", true));
		} catch (DbException e) {
			UtilsLog.e(TAG, "DbException:" + e.getMessage());
		}
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new MyMessageAdapter(this, mDatas));
		readMessages();
	}

	/**
	 * 未读消息在网关和本地都标为已读，返回首页时清除未读数
	 */
	private void readMessages() {
		List<Message> unread = new ArrayList<>();
		for (Message msg : mDatas) {
			// Status "0" is unread. Each such message is reported with its pmid and action, set to
			// "2", and collected for one batch save.
			if ("0".equals(msg.getStatus())) {
				HomeViewModel.getInstance().pushMessageUpdate(msg.getPmid(), msg.getAction(), null);
				msg.setStatus("2");
				unread.add(msg);
			}
		}
		try {
			// Only the changed rows are written; pmid is the @Id, so each existing row is updated
			// in place.
			DbHelper.getDB(AppContext.getInstance()).saveOrUpdateAll(unread);
		} catch (DbException e) {
			UtilsLog.e(TAG, "DbException:" + e.getMessage());
		}
		setResult(RESULT_OK);
	}
}
