package com.zaltatro.moe.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same offsets in pixels: left, right, top and bottom. The shorter
 * constructors fill the rest: (horizontal, top, bottom), (horizontal, vertical) and (space) for
 * all four sides.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public SpaceItemDecoration(int space) {
        this(space, space);
    }

    public SpaceItemDecoration(int horizontal, int vertical) {
        this(horizontal, vertical, vertical);
    }

    public SpaceItemDecoration(int horizontal, int top, int bottom) {
        this(horizontal, horizontal, top, bottom);
    }

    public SpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
