/*
 * Gives each RecyclerView item half the spacing on the left and right, none on top and the full
 * spacing below.
 */
package com.zaltatro.moe.community.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int space) {
        this.spacing = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving: spacing 9 gives 4 px per side, so neighbouring items end up 8 px apart.
        outRect.right = spacing / 2;
        outRect.top = 0;
        outRect.bottom = spacing;
        outRect.left = spacing / 2;
    }
}
