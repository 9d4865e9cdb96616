/*
 * Adapts two parallel lists, icon resource ids and labels, into rows of the item_teach_and_study
 * layout. The row count comes from nameList, and binding reads resIdList at the same index, so
 * resIdList needs at least as many entries. Clicks are caught in each view holder and passed, with
 * the holder's bound position, to the listener set through setOnItemClickListener.
 */
package com.valvivo.ieepparent.business_modules.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;

import java.util.List;

/**
 * 教务或学务列表适配器
 */
public class TeachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Integer> resIdList;
    List<String> nameList;
    Context context;
    private RecyclerViewOnItemClickLitener mOnItemClickLitener;

    /**
     * The listener is read at click time, so it can be set after the adapter is attached. While it
     * is null, clicks do nothing.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public TeachAdapter(Context context, List<Integer> resIdList, List<String> nameList){
        this.context = context;
        this.resIdList = resIdList;
        this.nameList = nameList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_teach_and_study, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder)holder;
        // Stores the index in the holder so that its click listener, created once in the
        // constructor, reports the row this recycled view currently shows.
        myHolder.position = position;
        myHolder.ivIcon.setImageResource(resIdList.get(position));
        myHolder.tvName.setText(nameList.get(position));

        // Positions 0, 1 and 2 each give the left strip its own color. Other positions set no
        // color here.
        switch (position){
            case 0:
                myHolder.viewLeft.setBackgroundColor(Color.parseColor("#ae2c2e"));
                break;
            case 1:
                myHolder.viewLeft.setBackgroundColor(Color.parseColor("#006838"));
                break;
            case 2:
                myHolder.viewLeft.setBackgroundColor(Color.parseColor("#156d95"));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Only nameList decides the count. For the course tab this is 3.
        return nameList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        int position;
        ImageView ivIcon;
        TextView tvName;
        View viewLeft;

        public MyViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_teach_item);
            tvName = (TextView) view.findViewById(R.id.tv_teach_item);
            viewLeft = view.findViewById(R.id.view_teach_item);

            // The listener is attached once for each inflated view. It reads the holder's position
            // field when clicked rather than keeping a value from construction.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null){
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }
    }

}
