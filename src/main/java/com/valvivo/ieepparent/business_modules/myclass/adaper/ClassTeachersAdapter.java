/*
 * Binds a list of Teacher records to ListView rows. Each getView call fills a new row with the
 * teacher's avatar, name, title, rank and intro. It then shows or hides the message label
 * depending on whether a message board URL is stored in shared preferences. The adapter keeps the
 * caller's list reference, so the owner changes that list and calls notifyDataSetChanged to
 * refresh.
 */
package com.valvivo.ieepparent.business_modules.myclass.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.myclass.entity.Teacher;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.util.GlideUtil;

import java.util.List;

/**
 * 功能：班级老师Adapter
 */
public class ClassTeachersAdapter extends BaseAdapter {
    /**
     * 上下文环境
     */
    Context context;
    /**
     * 数据源
     */
    List<Teacher> mDatas;

    public ClassTeachersAdapter(Context context, List<Teacher> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled, and every row reads the preference below again.
        View item = View.inflate(context, R.layout.item_class_teachers, null);

        Teacher teacher = mDatas.get(position);
        //头像
        ImageView iv_avatar = (ImageView) item.findViewById(R.id.iv_teachers_avatar);
        //名字
        TextView tv_name = (TextView) item.findViewById(R.id.tv_teachers_name);
        //职称
        TextView tv_job = (TextView) item.findViewById(R.id.tv_teachers_job);
        //等级
        TextView tv_level = (TextView) item.findViewById(R.id.tv_teachers_level);
        //介绍
        TextView tv_intro = (TextView) item.findViewById(R.id.iv_teachers_intro);

        String avatarUrl = teacher.getHeadpic();
        GlideUtil.loadImage(avatarUrl, iv_avatar);
        tv_name.setText(teacher.getName());
        tv_job.setText(teacher.getTitle());
        tv_level.setText(teacher.getIeep_rank());
        tv_intro.setText(teacher.getIeep_info());

        /**
         *  判断留言板是否开启
         */
        TextView tv_message = (TextView) item.findViewById(R.id.tv_message);
        // A missing key (null default) and an empty stored value both mean the board is off;
        // INVISIBLE rather than GONE keeps the label's space in the row.
        String url = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("message_board_url", null);
        if (url == null || url.length() == 0) {
            //未开启
            tv_message.setVisibility(View.INVISIBLE);
        } else {
            //开启
            tv_message.setVisibility(View.VISIBLE);
        }
        return item;
    }
}
