/*
 * Feeds image paths to a grid and caps the count at nine, so any paths after the ninth are never
 * shown. Each cell's inflated view is reused through a ViewHolder kept in its tag. The image is
 * loaded with rounded corners through GlideUtil.
 */
package com.valvivo.ieepparent.business_modules.myclass.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvivo.core.widget.SquareImageView;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.util.GlideUtil;

import java.util.List;

/**
 * 功能：图片九宫格，最多显示9张
 */
public class GridImageAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 图片路径列表
	 */
	private List<String> imgPathList;

	public GridImageAdapter(Context context, List<String> imgPathList) {
		this.context = context;
		this.imgPathList = imgPathList;
	}

	@Override
	public int getCount() {
		// Minimum of the list size and 9: twelve paths give 9 cells, four paths give 4.
		return imgPathList.size() < 9 ? imgPathList.size() : 9;
	}

	@Override
	public Object getItem(int position) {
		return imgPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder is only created with a new view; recycled views already carry one in their
		// tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_postlist_image,
					null);
			holder.iv = (SquareImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(holder);

		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A fixed suffix is appended to every path before loading, so paths are expected without
		// it.
		GlideUtil.loadRoundCornerImage(
				imgPathList.get(position) + "!/sq/200",
				holder.iv);
		return convertView;
	}

	class ViewHolder {
		SquareImageView iv;
	}
}
