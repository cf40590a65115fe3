package com.zaltatro.shortvideo.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

/**
 * A list scroll listener that reports each scroll, and when the list reaches its bottom or its
 * top. Nothing is reported once the activity is finishing.
 */
public abstract class BaseScrollListener extends RecyclerView.OnScrollListener {

    private final Activity activity;

    public BaseScrollListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        onRecyclerScrolled(recyclerView, dy);
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onReachBottom();
        } else if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
            onReachTop();
        }
    }

    protected abstract void onRecyclerScrolled(RecyclerView recyclerView, int dy);

    protected abstract void onReachBottom();

    protected abstract void onReachTop();
}
