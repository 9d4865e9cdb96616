/*
 * Builds the course tab: a title plus a three-row list of icon and label pairs. Each row opens a
 * web page whose URL is read from shared preferences at tap time, so a newly stored URL takes
 * effect without rebuilding the view. onCreateView inflates the layout and looks up the views, and
 * init then fills them.
 */
package com.valvivo.ieepparent.business_modules.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.course.adapter.TeachAdapter;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.fragment.BaseFragment;
import com.valvivo.ieepparent.util.WebViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends BaseFragment {

    public static final String TAG = "CourseFragment";

    private RecyclerView recyclerView;
    private TextView tvTitle;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        UtilsLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_teach, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tvTitle = (TextView) view.findViewById(R.id.navigation_title);

        // init uses recyclerView and tvTitle, so it must follow the findViewById calls above.
        init();
        return view;
    }

    private void init(){
        tvTitle.setText("IEEP课程");

        // The two lists are matched by index: entry i of resIdList is the icon for entry i of
        // nameList. The adapter and the click switch below both depend on this order.
        List<Integer> resIdList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();

        resIdList.add(R.drawable.teach_icon_courseschedule);
        resIdList.add(R.drawable.teach_icon_homework);
        resIdList.add(R.drawable.teach_icon_community);
        nameList.add("课程周计划");
        nameList.add("家庭作业");
        nameList.add("学习者社区");

        // Without a layout manager the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        TeachAdapter adapter = new TeachAdapter(getActivity(), resIdList, nameList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is the row index, so 0, 1 and 2 follow the order in which the names
                // were added. Any other position matches no case and does nothing.
                switch (position){
                    case 0:     // 课程周计划
                        WebViewUtil.getInstance().openWebBrowser(getActivity(),
                                SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("p_course_plan_url", ""),null);
                        break;
                    case 1:     // 家庭作业
                        WebViewUtil.getInstance().openWebBrowser(getActivity(),
                                SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("p_course_homework_url", ""),null);
                        break;
                    case 2:     // 学习者社区
                        WebViewUtil.getInstance().openWebBrowser(getActivity(),
                                SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("p_course_community_url", ""),null);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

}
