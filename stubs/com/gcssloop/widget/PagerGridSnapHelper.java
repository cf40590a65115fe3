// Stand-in for the pager-grid-layout-manager library (com.gcssloop.widget): PagerGridSnapHelper,
// which makes a RecyclerView laid out by PagerGridLayoutManager settle on whole pages, and turn
// one page per fling.
package com.gcssloop.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return new int[]{0, 0};
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        return manager.distanceToPageStart(manager.getPosition(targetView));
    }

    /** Any shown item of the page nearest the scroll position. */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int page = manager.nearestPage();
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            if (manager.pageOf(manager.getPosition(child)) == page) {
                return child;
            }
        }
        return null;
    }

    /** The first item of the next page for a forward fling, else of the page being left. */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int pageCount = manager.getPageCount();
        if (pageCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = manager.getOrientation() == PagerGridLayoutManager.HORIZONTAL ? velocityX : velocityY;
        int page = manager.startPage() + (velocity > 0 ? 1 : 0);
        page = Math.max(0, Math.min(pageCount - 1, page));
        return page * manager.getOnePageSize();
    }
}
