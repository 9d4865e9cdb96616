/*
 * Feeds MeInfoItem entries to a list widget, inflating an item_me_info row for each and showing or
 * hiding its divider, arrow, avatar and info text from the item's flags. getCount, getItem and
 * getItemId index straight into the list, so an item's id is just its position. The view fields
 * are not per-row state: each getView call overwrites them with the widgets of the row it builds.
 */
package com.valvivo.ieepparent.business_modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.me.entity.MeInfoItem;

import java.util.List;

public class MeInfoAdapter extends BaseAdapter {
    Context context;
    List<MeInfoItem> mDatas;
    private View viewDivider;
    private TextView tvName;
    private TextView tvInfo;
    private ImageView ivGo;
    private ImageView ivAvatar;

    public MeInfoAdapter(Context context, List<MeInfoItem> mDatas) {
        super();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and convertView is not reused, so no visibility or
        // image from an earlier item carries over.
        convertView = View.inflate(context, R.layout.item_me_info, null);
        viewDivider = convertView.findViewById(R.id.view_me_info_divider);
        tvName = convertView.findViewById(R.id.tv_me_info_name);
        tvInfo = convertView.findViewById(R.id.tv_me_info_info);
        ivGo = convertView.findViewById(R.id.iv_me_info_go);
        ivAvatar = convertView.findViewById(R.id.iv_me_info_avatar);
        MeInfoItem item = mDatas.get(position);
        if (item.isShowDivider()) {
            viewDivider.setVisibility(View.VISIBLE);
        } else {
            viewDivider.setVisibility(View.GONE);
        }
        if (item.isShowGo()) {
            ivGo.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so texts line up whether or not
            // the arrow shows.
            ivGo.setVisibility(View.INVISIBLE);
        }
        if (item.isShowAvatar()) {
            ivAvatar.setVisibility(View.VISIBLE);
            // Glide loads only a non-null, non-empty avatar; otherwise the image view keeps what
            // the freshly inflated layout gives it.
            if (item.getAvatar() != null && !"".equals(item.getAvatar())) {
                Glide.with(context).load(item.getAvatar()).into(ivAvatar);
            }
        } else {
            ivAvatar.setVisibility(View.GONE);
        }
        if (item.isShowInfo()) {
            tvInfo.setVisibility(View.VISIBLE);
            // The info text is set only when shown; a hidden row never receives item.getInfo().
            tvInfo.setText(item.getInfo());
        } else {
            tvInfo.setVisibility(View.GONE);
        }
        tvName.setText(item.getName());

        return convertView;
    }
}
