/*
 * Callback pair for a tap and a long press on a RecyclerView item, given the view and its adapter
 * position.
 */
package com.valvivo.ieepparent.common;

import android.view.View;

public interface RecyclerViewOnItemClickLitener {
	void onItemClick(View view, int position);

	void onItemLongClick(View view, int position);
}
