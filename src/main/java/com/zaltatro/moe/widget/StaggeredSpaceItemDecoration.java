package com.zaltatro.moe.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Spacing for a two-column staggered feed whose first adapter item is a full-width header: the
 * header gets none; a post in the left column gets leftEdge on its left and half the space on its
 * right, one in the right column half the space and rightEdge; every post gets the space below.
 */
public class StaggeredSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final RecyclerView.Adapter adapter;
    private final int leftEdge;
    private final int rightEdge;
    private final int space;

    public StaggeredSpaceItemDecoration(RecyclerView.Adapter adapter, int leftEdge, int rightEdge, int space) {
        this.adapter = adapter;
        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position <= 0 || adapter == null || position >= adapter.getItemCount()) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.isFullSpan()) {
                outRect.set(0, 0, 0, 0);
            } else if (params.getSpanIndex() == 0) {
                outRect.set(leftEdge, 0, space / 2, space);
            } else {
                outRect.set(space / 2, 0, rightEdge, space);
            }
        } else {
            outRect.set(leftEdge, 0, rightEdge, space);
        }
    }
}
