/*
 * Gives every RecyclerView item except the last a right offset of minus spacing, so each next item
 * starts spacing pixels sooner and overlaps it. Nothing is set while the RecyclerView has no
 * adapter.
 */
package com.zaltatro.moe.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (null == adapter) {
            return;
        }
        int count = adapter.getItemCount();
        if (parent.getChildLayoutPosition(view) != count - 1) {
            outRect.set(0, 0, -spacing, 0);
        }
    }
}
