/*
 * A vertical LinearLayoutManager whose smooth scrolls use a custom scroller that runs at a fixed
 * time per pixel and stops with the target item centered in the list. smoothScrollToPosition
 * builds a new scroller on each call, points it at the position and starts it. The scroller asks
 * the enclosing manager for the scroll direction.
 */
package com.zaltatro.shortvideoapp.module.videoedit.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import javax.annotation.Nullable;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /**
     * Milliseconds per pixel used by the scroller: at 0.8, a 500-pixel scroll takes about 400 ms.
     * Only the value 1 falls back to the density-based default.
     */
    private float speedPerPixel = 0.8f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        ScrollSpeedSmoothScroller smoothScroller = new ScrollSpeedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    private class ScrollSpeedSmoothScroller extends LinearSmoothScroller {

        ScrollSpeedSmoothScroller(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ScrollSpeedLinearLayoutManger.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel
                (DisplayMetrics displayMetrics) {
            // A value of 1 keeps the default scroll speed
            if (speedPerPixel == 1) {
                return super.calculateSpeedPerPixel(displayMetrics);
            } else {
                return speedPerPixel;
            }
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Scroll so that the target view is centered in the box
            int dt = (int) (boxStart + (float) (boxEnd - boxStart) / 2
                    - (viewStart + (float) (viewEnd - viewStart) / 2));
            return dt;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return -1;
        }

    }


}
