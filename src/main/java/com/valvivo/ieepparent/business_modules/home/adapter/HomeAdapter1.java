/*
 * Shows home missions in three runs, each built by handleData: missions with reddot 0 go after the
 * others, and all group "2" missions come last, starting at index divide. Rows 0 and divide show
 * group headers in different colours. Binding also updates a mission's reddot from its child
 * missions and shows a badge: a count for type "4" missions and a small empty dot for other types.
 * handleData records the last type "4" mission in myMsg, and updateMyMessage can only change that
 * mission after notifyDataSetChangedOverride has run at least once.
 */
package com.valvivo.ieepparent.business_modules.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.home.entity.Mission;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页适配器
 *
 */

public class HomeAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HomeAdapter";
    List<Mission> weekList = new ArrayList<>();

    Context context;
    List<Mission> mDatas;
    private RecyclerViewOnItemClickLitener mOnItemClickLitener;
    /**
     * Index of the first group "2" mission after reordering, which is also the number of missions
     * before it. When there are no group "2" missions it equals the list size, so no row gets the
     * second header.
     */
    private int divide;

    //我的消息
    Mission myMsg = null;

    List<Mission> mailList = new ArrayList<>();
    /**
     * Missions whose reddot was 0 when handleData ran.
     */
    List<Mission> readMissionList = new ArrayList<>();

    public void setOnItemClickListener(RecyclerViewOnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public HomeAdapter1(Context context, List<Mission> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_home, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        myHolder.position = position;


        Mission data = mDatas.get(position);
        Log.e("mission",data.getTitle()+" "+data.reddot);


        // A mission with children takes its reddot from them: 1 if any child has 1, otherwise 0,
        // replacing its own value. A null or empty child list keeps the mission's own reddot.
        if (data.array_missions != null && data.array_missions.size() > 0) {
            //处理小红点
            int reddot = 0;
            for (Mission item : data.array_missions) {
                if (item.reddot == 1) {
                    reddot = 1;
                    break;
                }
            }

            // Stored on the Mission object, so this value stays for later binds and for the next
            // handleData pass.
            data.reddot = reddot;

        }

        //处理icon和name为空的情况
        try {
            // dontAnimate stops Glide from animating the image in, so recycled rows don't flash
            // while their icon reloads.
            RequestOptions options =new RequestOptions().dontAnimate();
            Glide.with(context).load(data.getIcon()).apply(options).into(myHolder.ivIcon);
            myHolder.tvName.setText(data.getTitle());

            String content = data.getContents();
            String keyWord = data.getKey_word();


            // Only the first keyword match is coloured. A null content or keyword colours nothing.
            int kIndex = content == null || keyWord == null ? -1 : content.indexOf(keyWord);
            if (kIndex > -1) {
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                style.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#4aa5ff")),
                        kIndex, kIndex + keyWord.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                myHolder.tvContent.setText(style);
            } else {
                myHolder.tvContent.setText(content);
            }

            Glide.with(context).load(data.getMoney_icon()).into(myHolder.ivMoney);

            //分组标题
            if (position == 0) {
                myHolder.layoutGroup.setVisibility(View.VISIBLE);
                myHolder.tvGroup.setText("最新消息");
                myHolder.tvGroup.setBackgroundColor(
                        context.getResources().getColor(R.color.maincolor_red));
                myHolder.space.setVisibility(View.GONE);

            } else if (position == divide) {
                myHolder.layoutGroup.setVisibility(View.VISIBLE);
                myHolder.tvGroup.setText("本周待办");
                myHolder.tvGroup.setBackgroundColor(
                        context.getResources().getColor(R.color.maincolor_blue));
                myHolder.space.setVisibility(View.VISIBLE);
            } else {
                myHolder.layoutGroup.setVisibility(View.GONE);
            }

            //小红点
            if (data.reddot == 0) {
                myHolder.tvNum.setVisibility(View.GONE);

            } else {
                myHolder.tvNum.setVisibility(View.VISIBLE);

                if ("4".equals(data.getMission_type())) {
                    if ("0".equals(data.getKey_word())) {
                        myHolder.tvNum.setVisibility(View.GONE);
                    } else {
                        myHolder.tvNum.setText(data.getKey_word());
                    }
                    myHolder.tvNum.setScaleX(1.0f);
                    myHolder.tvNum.setScaleY(1.0f);
                } else {
                    myHolder.tvNum.setText("");
                    myHolder.tvNum.setScaleX(0.7f);
                    myHolder.tvNum.setScaleY(0.7f);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());

        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    //处理数据按钮为我的消息，本周待办等格式
    private void handleData() {


        // All three scratch lists are emptied so that each pass starts fresh.
        weekList.clear();
        mailList.clear();
        readMissionList.clear();

        SharedPreferencesHelper spUtil = SharedPreferencesHelper.getInstance(
                AppContext.getInstance(), "user_" + AppContext.getInstance().getCurrentUid());

        String readMission = spUtil.getString(
                "mission_read", "");

        for (int i = 0; i < mDatas.size(); i++) {

            Mission mission = mDatas.get(i);
            if (mission.reddot == 0)
                readMissionList.add(mission);


            if ("2".equals(mission.getMission_group()))
                weekList.add(mission);

            String missionType = mission.getMission_type();
            // If there is more than one type "4" mission, the last one in list order wins.
            if ("4".equals(missionType)) {
                myMsg = mission;

            }

        }

        //处理小红点


        // removeAll followed by addAll moves read missions to the end. The week's missions (group
        // "2"), read or not, then follow from divide on, under their own group title.
        mDatas.removeAll(readMissionList);
        mDatas.addAll(readMissionList);
        mDatas.removeAll(weekList);
        // Example: [A(unread,g1), B(read,g1), C(unread,g2), D(read,g2)] becomes [A, C, B, D] after
        // the read move, then [A, B] with divide 2, then [A, B, C, D]. Running it again with the
        // same reddots gives the same order.
        divide = mDatas.size();
        mDatas.addAll(weekList);
    }

    /**
     * Reruns the full reordering on the current list and then redraws every row.
     */
    public void notifyDataSetChangedOverride() throws Exception {
        handleData();
        notifyDataSetChanged();
    }

    /**
     * For example, cnt 3 writes the count into both content and key_word. The count is then the
     * coloured keyword, and the badge shows "3". cnt 0 sets reddot 0, which hides the badge.
     */
    public void updateMyMessage(int cnt) {

        if (myMsg != null) {
            myMsg.setContents("今天有未读消息" + cnt + "条");
            myMsg.setKey_word("" + cnt);
            if (cnt == 0) {
                myMsg.reddot = 0;
            } else {
                myMsg.reddot = 1;
            }
        }

        // This redraws without calling handleData. A message whose reddot has just changed keeps
        // its place until the next notifyDataSetChangedOverride.
        notifyDataSetChanged();

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        int position;
        View view;

        View layoutGroup;
        TextView tvGroup;

        ImageView ivIcon;
        TextView tvName;
        TextView tvContent;
        ImageView ivMoney;
        private final View space;
        private final TextView tvNum;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;

            layoutGroup = view.findViewById(R.id.llayout_home_group);
            space = view.findViewById(R.id.space);
            tvGroup = (TextView) view.findViewById(R.id.tv_home_group);
            ivIcon = (ImageView) view.findViewById(R.id.iv_home_item_icon);
            tvName = (TextView) view.findViewById(R.id.tv_home_item_name);
            tvContent = (TextView) view.findViewById(R.id.tv_home_item_content);
            ivMoney = (ImageView) view.findViewById(R.id.iv_home_item_money);
            tvNum = (TextView) view.findViewById(R.id.tv_home_item_num);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                    // Only the view's badge is hidden. The mission's reddot is unchanged, so the
                    // next bind of this row can show the badge again.
                    tvNum.setVisibility(View.GONE);
                }
            });
        }
    }

}
