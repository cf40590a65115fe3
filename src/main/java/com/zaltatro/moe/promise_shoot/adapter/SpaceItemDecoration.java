/*
 * Gives every item in a RecyclerView the same left and right offsets in pixels, fixed in the
 * constructor, and leaves the top and bottom offsets as passed in.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int right;

    public SpaceItemDecoration(int left, int right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
    }
}
