/*
 * Click callback from BaseRecyclerAdapter, carrying the item's current layout position and item
 * id.
 */
package com.zaltatro.moe.base.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener {
    void onItemClick(ViewGroup parent, View itemView, int position, long id);
}
