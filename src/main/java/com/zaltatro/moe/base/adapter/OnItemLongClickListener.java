/*
 * Long-press counterpart of the click callback. Returning true marks the long press as handled.
 */
package com.zaltatro.moe.base.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemLongClickListener {
    boolean onItemLongClick(ViewGroup parent, View itemView, int position, long id);
}
