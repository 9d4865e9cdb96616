/*
 * Turns RecyclerView scroll events into hide and show signals for some controls, plus a load-more
 * signal at the end of the list. Subclasses implement the three callbacks. scrolledDistance and
 * controlsVisible carry state from one scroll event to the next.
 */
package com.valvivo.ieepparent.business_modules.myclass;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表滚动：向下滚动隐藏、向上滚动显示，停在最后一行时加载更多
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Distance builds up only in the direction that would flip the state. Once it passes 20
        // pixels, the state flips and the counter resets. Example: while visible, scrolls of dy 8,
        // 8 and 8 sum to 24, so the check at the start of the fourth event calls onHide.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        // Scrolling against the current direction is ignored rather than subtracted, so a partial
        // distance is kept until the next flip.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Load-more fires only once scrolling has stopped, and only for lists that use a
        // LinearLayoutManager.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // With an empty list, last is NO_POSITION and getItemCount()-1 is also -1, so the
            // first test is what stops a load-more call. At the bottom, every stop at idle fires
            // onLoadMore again.
            if (last != RecyclerView.NO_POSITION && last == layoutManager.getItemCount() - 1) {
                onLoadMore();
            }
        }
    }

    public abstract void onHide();

    public abstract void onShow();

    public abstract void onLoadMore();
}
