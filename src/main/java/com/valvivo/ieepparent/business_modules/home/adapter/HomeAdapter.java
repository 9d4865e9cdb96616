/*
 * Shows a list of Mission items as rows built from item_home. Each row has a round icon, a title,
 * content with the first keyword match coloured, and a money icon, and only the first row carries
 * a group header. The list is held by reference, so the caller and this adapter share it.
 * notifyDataSetChangedOverride first drops every group "2" mission from that shared list and then
 * redraws. Row clicks go through each holder's stored position to the listener set by
 * setOnItemClickListener.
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
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.home.entity.Mission;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;
import com.valvivo.ieepparent.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页适配器
 *
 */

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HomeAdapter";
    /**
     * Scratch list that handleData fills with the group "2" missions so that it can remove them
     * from mDatas in one call.
     */
    List<Mission> weekList = new ArrayList<>();

    Context context;
    /**
     * This is the caller's list, not a copy, so the removals in handleData also change the list
     * the caller holds.
     */
    List<Mission> mDatas;
    private RecyclerViewOnItemClickLitener mOnItemClickLitener;
    /**
     * Set by handleData to the number of missions left after the group "2" ones are removed.
     */
    private int divide;
    public void setOnItemClickListener(RecyclerViewOnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public HomeAdapter(Context context, List<Mission> mDatas) {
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
        // Saved so the holder's click listener can report the row this holder was last bound to.
        myHolder.position = position;


        Mission data = mDatas.get(position);

        //处理icon和name为空的情况
        try {
            GlideUtil.loadCircleImage(data.getIcon(),myHolder.ivIcon);
            myHolder.tvName.setText(data.getTitle());

            String content = data.getContents();
            String keyWord = data.getKey_word();

            // Only the first match of the keyword is coloured. A null content or keyword colours
            // nothing.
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

            GlideUtil.loadImage(data.getMoney_icon(), myHolder.ivMoney);

            Glide.with(context).load(data.getMoney_icon()).into(myHolder.ivMoney);

            // Holders are recycled, so rows other than 0 must hide the header. Otherwise a holder
            // first used for row 0 would carry the header to other rows.
            if (position == 0) {
                myHolder.layoutGroup.setVisibility(View.VISIBLE);
                myHolder.tvGroup.setText("我的消息");
                myHolder.tvGroup.setBackgroundColor(
                        context.getResources().getColor(R.color.maincolor_red));
                myHolder.space.setVisibility(View.GONE);

            } else {
                myHolder.layoutGroup.setVisibility(View.GONE);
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
    private void handleData(){


        // Clear first so that repeated calls don't collect missions from earlier passes.
        weekList.clear();

        for (int i = 0; i < mDatas.size(); i++) {
            Mission mission = mDatas.get(i);

            if ("2".equals(mission.getMission_group()))
                weekList.add(mission);

        }

        // removeAll matches by equals, so every element equal to a collected mission goes. For
        // example, [A(g1), B(g2), C(g1)] becomes [A, C] and divide becomes 2.
        mDatas.removeAll(weekList);

        divide = mDatas.size();
    }

    /**
     * Call this, not plain notifyDataSetChanged, to apply the group filter. Calling it again on an
     * already filtered list removes nothing more.
     */
    public void notifyDataSetChangedOverride() {
        handleData();
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated view and keeps them, so binding only sets
     * their content.
     */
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

            // One listener is made per holder. It reads the position field when clicked, so it
            // reports whichever row the holder shows now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }
    }

}
