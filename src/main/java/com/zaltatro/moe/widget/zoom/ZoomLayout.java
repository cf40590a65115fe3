package com.zaltatro.moe.widget.zoom;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Scroll helper of ScrollableLayout: knows the scrollable view of the page shown now (handed in
 * through a ZoomCallback when the page changes), tells whether that view is at its top, and
 * passes the rest of a fling on to it.
 */
public class ZoomLayout {

    /**
     * Implemented by the pages of a ScrollableLayout.
     */
    public interface ZoomCallback {
        /**
         * The page's vertically scrolling view, or null while it has none.
         */
        View getScrollableView();
    }

    private ZoomCallback zoomCallback;

    public void setZoomCallback(ZoomCallback callback) {
        zoomCallback = callback;
    }

    private View getScrollableView() {
        return zoomCallback == null ? null : zoomCallback.getScrollableView();
    }

    /**
     * True when the current page's view cannot scroll further up, or there is none.
     */
    public boolean isTop() {
        View view = getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !view.canScrollVertically(-1);
    }

    /**
     * Hands a fling on to the current page's view: the velocity where the view can fling, the
     * distance over duration otherwise.
     */
    public void smoothScrollBy(int velocityY, int distance, int duration) {
        View view = getScrollableView();
        if (view == null) {
            return;
        }
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof AbsListView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AbsListView) view).fling(velocityY);
            } else {
                ((AbsListView) view).smoothScrollBy(distance, duration);
            }
        } else {
            view.scrollBy(0, distance);
        }
    }
}
