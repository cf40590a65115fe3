package com.zaltatro.shortvideoapp.module.videoedit.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;

/**
 * Vertical grid whose smooth scroll brings the target item to the top of the list, so a section
 * chosen from a tab starts at the top instead of stopping at the bottom edge.
 */
public class OffsetLinearLayoutManger extends FixGridLayoutManager {

    public OffsetLinearLayoutManger(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
