/*
 * Backs a grid of selected image file paths for a new post. While fewer than MAX images are
 * chosen, one extra add-button cell follows them. getCount and getView share one rule: positions
 * below imageList.size() are images, and the single extra position is the add cell. The list is
 * stored as passed in, so the caller changes it and then refreshes the adapter.
 */
package com.valvivo.ieepparent.business_modules.myclass.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvivo.core.widget.SquareImageView;
import com.valvivo.ieepparent.R;

import java.io.File;
import java.util.List;

/**
 * 发动态的图片九宫格：已选图片，未满50张时最后一格为添加按钮
 */
public class PublishNewsImageAdapter extends BaseAdapter {
    private static final int MAX = 50;
    private Context context;
    private List<String> imageList;

    public PublishNewsImageAdapter(Context context, List<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        // Example: 3 images give 4 cells; 50 images give exactly 50 cells and no add button.
        return imageList.size() < MAX ? imageList.size() + 1 : imageList.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell returns null, which lets callers tell it apart from an image path.
        return position < imageList.size() ? imageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_postlist_image, null);
        }
        SquareImageView iv = (SquareImageView) convertView.findViewById(R.id.iv_image);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < imageList.size()) {
            // Paths are local files, loaded by Glide into the square view.
            Glide.with(context).load(new File(imageList.get(position))).into(iv);
        } else {
            // Clearing cancels any Glide load still bound to a recycled view, so a late image
            // cannot overwrite the add icon.
            Glide.with(context).clear(iv);
            iv.setImageResource(R.drawable.common_icon_add);
        }
        return convertView;
    }
}
