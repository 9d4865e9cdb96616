package com.valvivo.ieepparent.business_modules.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.widget.LoadingControlView;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.home.adapter.HomeAdapter1;
import com.valvivo.ieepparent.business_modules.home.entity.Message;
import com.valvivo.ieepparent.business_modules.home.entity.Mission;
import com.valvivo.ieepparent.business_modules.home.entity.MyMessageEntity;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.DbHelper;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.common.activity.BrowserActivity;
import com.valvivo.ieepparent.common.entity.Account;
import com.valvivo.ieepparent.common.fragment.BaseFragment;
import com.valvivo.ieepparent.util.AppUtils;
import com.valvivo.ieepparent.util.GrantHelper;
import com.valvivo.ieepparent.util.WebViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {
	private static final String TAG = "HomeFragment";
	private TextView tvTitle;
	private LoadingControlView loadingControlView;
	private RecyclerView mRecyclerView;
	private HomeAdapter1 mAdapter;
	List<Mission> mDatas;
	private SwipeRefreshLayout swipeRefreshLayout;
	final int request_scan_code=1001;
	View btn_scan;
	static HomeFragment instance;

	public HomeFragment() {
		instance=this;

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance=null;
	}

	public static void onMiPush(){
		if(instance==null)
			Log.e("mi_msg","null");
		else {
			Log.e("mi_msg","refresh home");
			instance.onMiPushImp();
		}
	}
	void onMiPushImp(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingControlView.setData("努力加载中...", R.drawable.common_loading_anim);
				getData();
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		loadingControlView = (LoadingControlView) view
				.findViewById(R.id.loadingControlView);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		btn_scan=view.findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GrantHelper.checkCamera(request_scan_code, getActivity(), "扫码")){
					onBtnScan();
				}
			}
		});
		init();
		return view;
	}

    public void onBtnScan() {
        ZXingLibrary.initDisplayOpinion(getActivity());
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, request_scan_code);
    }

	private void init() {
		loadingControlView.setData("努力加载中...", R.drawable.common_loading_anim);
		tvTitle.setText(getResources().getText(R.string.app_name));
		// 设置垂直方向
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mDatas = new ArrayList<>();

		mAdapter = new HomeAdapter1(getActivity(), mDatas);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new RecyclerViewOnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				UtilsLog.e(TAG, "position = " + position);
				Mission mission = mDatas.get(position);

				String url=mission.getUrl();

				mission.reddot=0;//从首页点入，红点设置为消失
				HomeViewModel.getInstance().readMission(mission);
				int gid=Integer.valueOf(mission.group_id);
				if(gid>0&&mission.array_missions!=null){//点击组
					Intent intent = new Intent(getActivity(),
							SubMissionActivity.class);
					intent.putExtra("array", mission.array_missions);
					intent.putExtra("title", mission.group_title);
					startActivity(intent);
				}
				else {
					if (url != null && !"".equals(url)) {
						WebViewUtil.getInstance().openWebBrowser(getActivity(), url, null);
					} else if ("4".equals(mission.getMission_type())) {
						Intent intent = new Intent(getActivity(), MyMessageActivity.class);
						startActivityForResult(intent, 14);// 返回时刷新未读消息提示
					}
					//延迟2秒后再刷新首页
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mAdapter.notifyDataSetChangedOverride();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 2 * 1000);
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		});

		int color1 = getResources().getColor(R.color.color1);
		int color2 = getResources().getColor(R.color.color2);
		int color3 = getResources().getColor(R.color.color3);
		int color4 = getResources().getColor(R.color.color4);
		swipeRefreshLayout.setColorSchemeColors(color1, color2, color3, color4);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						UtilsLog.e(TAG, "onRefresh");
						getData();
					}
				});

		getData();
	}

	ArrayList<Mission> groupData(List<Mission> array){
		HashMap<String, Mission> dict_group=new HashMap<String,Mission>();
		for(Mission m:array){
			int gid=Integer.valueOf(m.group_id);
			if(gid>0){
				Mission group=dict_group.get(m.group_id);
				if(group==null){
					group=new Mission();
					group.copyFrom(m);
					group.setTitle(group.group_title);
					group.setContents(group.group_describe);
					dict_group.put(group.group_id, group);
				}
				else {
					group.setContents(m.getContents());//显示最后一条消息
				}
				group.addMission(m);

			}
		}
		for(Mission group:dict_group.values()){
			for(Mission m:group.array_missions){
				if(m.reddot==1){
					break;
				}
			}
			group.reddot=1;//强制默认显示红点
		}
		ArrayList<Mission> new_array=new ArrayList<>();
		int current_group_id=-1;
		for(Mission m:array) {
			int gid=Integer.valueOf(m.group_id);
			if(gid==0) {
				new_array.add(m);
			}
			else if(current_group_id!=gid){
				current_group_id=gid;
				Mission group=dict_group.remove(m.group_id);//每组只在它第一次出现处加一次
				if(group!=null) {
					new_array.add(group);
				}
			}
		}
		return new_array;
	}
	/**
	 * 获得主界面要显示的数据
	 */
	public void getData() {
		HomeViewModel.getInstance().ieepMissionGetList(new OnAppRequestListener() {
			@Override
			public void onAppRequest(final int code, final String message, final Object obj) {
				AsyncRefreshUIHelper.asyncRefresh(getActivity(), new AsyncRefreshUIHelper.OnRefreshUIListener() {
					@Override
					public void onRefresh(Context activity) {
						if (code == 0) {
							List<Mission> missionList = (List<Mission>) obj;
							for (int i = 0; i < missionList.size(); i++) {
								if ("4".equals(missionList.get(i).getMission_type())) {
									missionList.get(i).setContents("今天有未读消息0条");
									missionList.get(i).setKey_word("0");
									missionList.get(i).reddot=0;
									break;
								}
							}
							for (Mission m : missionList) {
							}
							try {
								DbHelper.getDB(AppContext.getInstance()).saveOrUpdateAll(missionList);
							} catch (DbException e) {
								Log.e(TAG, "DbException:" + e.getMessage());
							}
							missionList=groupData(missionList);
							mDatas.clear();
							mDatas.addAll(missionList);
							try {
								mAdapter.notifyDataSetChangedOverride();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Log.e(TAG, "get net missionlist fail");
							((BaseActivity) getActivity()).showToast(message
									+ ",请稍后尝试下拉刷新");
							if (mDatas.size() == 0) {
								try {
									List<Mission> missionList = DbHelper
											.getDB(AppContext.getInstance())
											.findAll(Selector
													.from(Mission.class)
													.orderBy("missiondate", true)
													.limit(100));// 默认只允许获取100条

									if (missionList == null
											|| missionList.size() == 0) {
										Log.e(TAG, "local missionlist no data");
									} else {
										missionList=groupData(missionList);
										mDatas.clear();
										mDatas.addAll(missionList);
										try {
											mAdapter.notifyDataSetChangedOverride();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							}

						}
						swipeRefreshLayout.setRefreshing(false);
						loadingControlView.setVisibility(View.GONE);
						getNewMessage();
					}
				});
			}
		});
	}

	private void getNewMessage() {
		HomeViewModel.getInstance().getNewMessages(new OnAppRequestListener() {
			@Override
			public void onAppRequest(final int code, final String message, final Object obj) {//更新messages数据表
				AsyncRefreshUIHelper.asyncRefresh(getActivity(), new AsyncRefreshUIHelper.OnRefreshUIListener() {
					@Override
					public void onRefresh(Context activity) {
						if (code == 0) {
							UtilsLog.e(TAG, "get net messagelist success");
							MyMessageEntity messageEntity = (MyMessageEntity) obj;
							List<Message> msgList=new ArrayList<>();
							List<Message> publicMessages = messageEntity.getPublics();
							List<Message> systemMessages = messageEntity.getSystems();
							msgList.addAll(systemMessages);
							msgList.addAll(publicMessages);
							try {
								for(Message msg:msgList) {
									try {
										DbHelper.getDB(AppContext.getInstance()).save(msg);
									}
									catch (Exception ex){
										Log.e(TAG,String.format("save msg fail, pmid:%s, %s ",msg.getPmid(),ex.getMessage()));
									}
								}
								DbHelper.getDB(AppContext.getInstance()).delete(Message.class,
										WhereBuilder.b("action", "=", "-1"));

								UtilsLog.e(TAG, "save net messagelist success");
							} catch (DbException e) {
								Log.e(TAG, "DbException:" + e.getMessage());
							}
						} else {
							Log.e(TAG, "get net messagelist fail");
						}
						checkMessage();
					}
				});
			}
		});
	}
	/**
	 * 三天前的零点（东八区）
	 * */
	String getLast3Day(){
		Date mDate=new Date();
		long time=mDate.getTime();
		long zero=time/(1000*3600*24)*(1000*3600*24)-(1000*3600*8)-1000*3600*24*3;
		Date ndate=new Date(zero);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(ndate);
	}

	private long lastBellRing;
	public void checkMessage() {
			String showMsg=SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("show_msg","1");
			if("1".equals(showMsg)){//需要显示的过滤数据
				try {
					String last3day=getLast3Day();
					List<Message> msgList = DbHelper.getDB(AppContext.getInstance()).findAll(Selector.from(Message.class).where("status", "=",
							0+"").and("date", ">", last3day));
					if (msgList != null) {
						UtilsLog.e(TAG, "findall  messages unread = " + msgList.size());
						mAdapter.updateMyMessage(msgList.size());
						long currentBellRing=System.currentTimeMillis();
						if(msgList.size()!=0&&currentBellRing-lastBellRing>3*1000) {//消息不为0,比上次鸣声+3秒延迟
							lastBellRing=currentBellRing;
							AppContext.getInstance().getMediaPlayer().start();
							Vibrator vibrator = (Vibrator) AppContext.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
							long[] pattern = {300, 500}; // 停止 开启
							vibrator.vibrate(pattern, -1);
						}
					} else {
						UtilsLog.e(TAG, "findall  messages unread = 0 ");
					}
				} catch (DbException e) {
					Log.e(TAG, "findAll messages unread DbException:" + e.getMessage());
				}
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 14) {
			if (resultCode == getActivity().RESULT_OK) {
				mAdapter.updateMyMessage(0);
				mAdapter.notifyDataSetChanged();
			}
		}
		else if (requestCode == request_scan_code) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if (bundle.getInt("result_type") == CodeUtils.RESULT_SUCCESS) {
						String result = bundle.getString("result_string");
						if(result.contains("http:")||result.contains("https:")) {
							if(result.contains("?"))
								result=result+"&from_phone=1";
							if(!AppConfig.WEB_HOST.equals(Uri.parse(result).getHost())) {//其它网站的链接原样打开，不附加用户信息
								startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", result));
								return;
							}
							if(!result.contains("kid=")){
								String key= AppUtils.getShaMD5(Account.instance.getUid()+"ieep400");
								result=result+(result.contains("?")?"&":"?")+String.format("uid=%s&kid=%s",Account.instance.getUid(),Account.instance.getKid(),key);
							}
							WebViewUtil.getInstance().openWebBrowser(getActivity(),result,null);
						}
						else {
							Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
						}
					} else if (bundle.getInt("result_type") == CodeUtils.RESULT_FAILED) {
						Toast.makeText(getActivity(), "无法辨别的二维码", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
}
