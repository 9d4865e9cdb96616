/*
 * Binds a list of MeItem entries to RecyclerView rows inflated from item_me_choices, filling an
 * icon, a name and an info text per row. A row click goes to an optional listener with the
 * position that row was last bound to. The listener field is read at click time, so it can be set
 * before or after the adapter is attached.
 */
package com.valvivo.ieepparent.business_modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.me.entity.MeItem;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;

import java.util.List;

public class MeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Held by reference: getItemCount reads its size on each call, so changes made by the caller
     * appear only after the adapter is notified.
     */
    List<MeItem> datas;
    private RecyclerViewOnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickListener(RecyclerViewOnItemClickLitener listener) {
        this.mOnItemClickLitener = listener;
    }

    public MeAdapter(Context context, List<MeItem> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_me_choices, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Rebinding a reused holder overwrites the stored position, so clicks report the item the
        // row currently shows.
        myHolder.position = position;
        MeItem meItem = datas.get(position);
        myHolder.ivIcon.setImageResource(meItem.getResId());
        myHolder.tvName.setText(meItem.getName());
        myHolder.tvInfo.setText(meItem.getInfo());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays 0 until the holder is first bound.
         */
        int position;

        ImageView ivIcon;
        TextView tvName;
        private final TextView tvInfo;

        public MyViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_me_functions_item);
            tvName = view.findViewById(R.id.tv_me_functions_item);
            tvInfo = view.findViewById(R.id.tv_me_item_info);
            // One click listener per holder, created once rather than on every bind; with no
            // listener set, clicks are ignored.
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
