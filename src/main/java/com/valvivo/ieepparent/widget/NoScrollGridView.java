/*
 * The incoming height spec is ignored and replaced by AT_MOST with a very large height that still
 * fits a MeasureSpec's size bits, so the grid measures every row and reports their total height
 * instead of a scrolled window.
 */
package com.valvivo.ieepparent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 嵌在列表行里的GridView：不滚动，高度包含全部行
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
