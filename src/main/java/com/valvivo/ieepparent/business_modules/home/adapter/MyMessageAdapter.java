/*
 * Shows Message items as rows built from item_home_mymessage: two date formats of the same date,
 * the title, a body text and an optional picture. The message decides the layout. One with a
 * non-empty publicid uses its file description and file URL, and any other uses its plain content
 * with no picture. Tapping a row opens the message's content URL through WebViewUtil when one is
 * set. The list is held by reference and is read again at click time.
 */
package com.valvivo.ieepparent.business_modules.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivo.core.util.TimeUtil;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.home.entity.Message;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;
import com.valvivo.ieepparent.util.WebViewUtil;

import java.util.List;

/**
 * 消息中心适配器
 *
 */

public class MyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<Message> mDatas;
    private RecyclerViewOnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickListener(RecyclerViewOnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public MyMessageAdapter(Context context, List<Message> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_home_mymessage, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Saved for the click listener, which looks the message up by this index when tapped.
        myHolder.position = position;
        Message msg = mDatas.get(position);

        myHolder.tvDate.setText(TimeUtil.getFormatMDHM1(msg.getDate()));
        myHolder.tvDate1.setText(TimeUtil.getFormatTime2(msg.getDate()));
        myHolder.tvTitle.setText(msg.getTitle());

        String type = msg.getPublicid();
        String content = null;
        String pic = null;

        // A null or empty publicid sends the message down the plain-content branch, where pic
        // stays null and the picture is hidden below.
        if (type != null && !"".equals(type)) {//公众号消息
            content = msg.getFiledesc();
            pic = msg.getFileurl();
        } else {
            content = msg.getContent();
        }

        // Both branches set visibility, because a recycled holder may still carry the state of the
        // message it showed before.
        if (content == null || "".equals(content)) {
            myHolder.tvContent.setVisibility(View.GONE);
        } else {
            myHolder.tvContent.setText(content);
            myHolder.tvContent.setVisibility(View.VISIBLE);
        }

        // Glide only loads a picture when there is a non-empty URL, so rows without one never
        // start a request.
        if (pic == null || "".equals(pic)) {
            myHolder.ivPic.setVisibility(View.GONE);
        } else {
            myHolder.ivPic.setVisibility(View.VISIBLE);
            Glide.with(AppContext.getInstance()).load(pic).into(myHolder.ivPic);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private int position;
        private final TextView tvDate;
        private final TextView tvTitle;
        private final TextView tvContent;
        private final TextView tvDate1;
        private final ImageView ivPic;

        public MyViewHolder(View view) {
            super(view);
            tvDate = (TextView) view.findViewById(R.id.tv_newsitem_date);
            tvTitle = (TextView) view.findViewById(R.id.tv_newsitem_title);
            tvContent = (TextView) view.findViewById(R.id.tv_newsitem_content);
            tvDate1 = (TextView) view.findViewById(R.id.tv_newsitem_date1);
            ivPic = (ImageView) view.findViewById(R.id.iv_newsitem_pic);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message is fetched from mDatas when tapped, so it reflects the list's
                    // contents at that moment, not at bind time.
                    Message msg = mDatas.get(position);
                    String url = msg.getContenturl();
                    // A null or empty content URL makes the tap do nothing.
                    if (url != null && !"".equals(url)) {
                        WebViewUtil.getInstance().openWebBrowser(context, url, null);
                    }
                }
            });
        }
    }

}
