/*
 * Grid item spacing worked out from the adapter position modulo spanCount, which assumes each item
 * takes one span. totalSpace is split between columns horizontally, and spacing is used
 * vertically.
 */
package com.zaltatro.moe.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int totalSpace;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this(spanCount, spacing, spacing, includeEdge);
    }

    public GridSpacingItemDecoration(int spanCount, int totalSpace, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.totalSpace = totalSpace;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // E.g. totalSpace 30 and spanCount 3 give left/right of 30/10, 20/20 and 10/30 for
            // columns 0 to 2, so every edge and every gap between columns is 30.
            outRect.left = totalSpace - column * totalSpace / spanCount;
            outRect.right = (column + 1) * totalSpace / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges: 0/20, 10/10 and 20/0 for the same numbers, so the outer edges get
            // nothing and each inner gap is still 30; only rows after the first get top spacing.
            outRect.left = column * totalSpace / spanCount;
            outRect.right = totalSpace - (column + 1) * totalSpace / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
