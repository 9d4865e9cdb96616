/*
 * Shows the class's teachers in a ListView. On creation it requests the list, refills the
 * in-memory list the adapter shares, and saves the same records to the local database. When a
 * message board URL is stored in preferences, tapping a teacher opens that URL in a web view with
 * the teacher's id filled in; without one, taps do nothing. A failed request leaves the list as it
 * was, and the loading view is hidden whatever the outcome.
 */
package com.valvivo.ieepparent.business_modules.myclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.exception.DbException;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.widget.LoadingControlView;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.myclass.ClassViewModel;
import com.valvivo.ieepparent.business_modules.myclass.adaper.ClassTeachersAdapter;
import com.valvivo.ieepparent.business_modules.myclass.entity.Teacher;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.DbHelper;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.fragment.BaseFragment;
import com.valvivo.ieepparent.util.WebViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：班级老师
 */
public class ClassTeachersFragment extends BaseFragment {
    private static final String TAG = "ClassContactsFragment";
    /**
     * 加载控件
     */
    private LoadingControlView loadingControlView;
    /**
     * 适配器
     */
    private ClassTeachersAdapter classTeachersAdapter;
    /**
     * ListView
     */
    private ListView listview;
    /**
     * 老师list
     */
    private List<Teacher> contactList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_teachers, container, false);
        loadingControlView = (LoadingControlView) view.findViewById(R.id.loadingControlView);
        listview = (ListView) view.findViewById(R.id.listView);

        init();
        return view;
    }

    private void init() {
        //loading
        loadingControlView.setData("努力加载中...", R.drawable.common_loading_anim);
        //数据源
        contactList = new ArrayList<>();
        //数据适配器
        classTeachersAdapter = new ClassTeachersAdapter(getActivity(), contactList);
        listview.setAdapter(classTeachersAdapter);

        /**
         * 留言板功能  开启留言板后 可以点击item
         *
         */
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into contactList because the adapter is backed by this
                // same list object.
                Teacher teacher = contactList.get(position);
                String url = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("message_board_url", "");
                if (url != null && url.length() != 0) {
                    //开启了留言板
                    if (url.contains("{touserid}")) {
                        url = url.replace("{touserid}", teacher.getTuserid());
                    } else {
                        url = url + "&touserid=" + teacher.getTuserid();
                    }
                    //跳转至输入页面
                    WebViewUtil.getInstance().openWebBrowser(getActivity(), url, null);
                }
            }
        });
        //获取数据
        getData();
    }

    /**
     * 获取班级老师信息
     */
    private void getData() {
        // Fetches the teacher list once per init; no cached database copy is read here.
        ClassViewModel.getInstance().parentMyTeachersGetlist(new OnAppRequestListener() {
            @Override
            public void onAppRequest(final int code, final String message, final Object obj) {
                AsyncRefreshUIHelper.asyncRefresh(getActivity(), new AsyncRefreshUIHelper.OnRefreshUIListener() {
                    @Override
                    public void onRefresh(Context context) {
                        if (code == 0) {
                            List<Teacher> list = (List<Teacher>) obj;
                            //缓存至内存
                            contactList.clear();
                            contactList.addAll(list);
                            classTeachersAdapter.notifyDataSetChanged();
                            //缓存至数据库
                            try {
                                // A database failure is only logged; the list on screen has
                                // already been updated.
                                DbHelper.getDB(AppContext.getInstance()).saveOrUpdateAll(list);
                            } catch (DbException e) {
                                Log.e(TAG, "DbException:" + e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "get net missionlist fail");
                            if (contactList.size() == 0) {

                            }
                        }
                        // Runs for both outcomes, so the loading view disappears even when nothing
                        // was loaded.
                        loadingControlView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

}
