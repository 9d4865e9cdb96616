/*
 * Base RecyclerView adapter that gives subclasses a footer row and a slot for an item-click
 * listener. onCreateViewHolder builds the footer for TYPE_FOOTER and keeps it in footerView, which
 * showFooterView and hideFooterView toggle.
 */
package com.valvivo.core.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvivo.core.R;

/**
 * 带脚步的RecyclerViewAdapter
 */
public abstract class CustomRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Subclasses must keep their own view types different from this value.
     */
    protected static final int TYPE_FOOTER=Integer.MIN_VALUE;
    protected View footerView;//脚步视图
    protected OnItemClickLitener onItemClickListener;

    /**
     * 设置点击事件
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickLitener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, Object data, int i);

        void onItemLongClick(View view, Object data, int i);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the footer type is built here; any other type returns null, so subclasses must
        // create their own holders before falling back to this method.
        if (viewType == TYPE_FOOTER){
            // Each new footer holder replaces footerView, so show and hide act on the most recent
            // one and do nothing before the first is created.
            footerView= LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footerview, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);
            return new FooterViewHolder(footerView);
        }
        return null;
    }

    /**
     * 显示底部Item
     */
    public void showFooterView(){
        if(footerView!=null){
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏底部Item
     */
    public void hideFooterView(){
        if(footerView!=null){
            footerView.setVisibility(View.GONE);
        }
    }

    protected class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {//脚步视图
            super(itemView);
            // The footer starts hidden until showFooterView is called.
            itemView.setVisibility(View.GONE);
        }

    }
}
