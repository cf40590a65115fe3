/*
 * Toggles the refresh gesture of the nearest VpSwipeRefreshLayout ancestor around each touch, from
 * both touch callbacks, without changing how the pager itself handles events.
 */
package com.zaltatro.moe.widget.zoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * For the length of a gesture, this disables the nearest VpSwipeRefreshLayout ancestor so a
 * pull-to-refresh cannot start while paging. ACTION_UP or ACTION_CANCEL enables it again.
 */
public class SwipeRefreshViewPager
        extends ViewPager {
    public SwipeRefreshViewPager(Context context) {
        super(context);
    }

    public SwipeRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The pager's own interception result is taken first and returned unchanged; only the side
        // effect is added.
        boolean result = super.onInterceptTouchEvent(event);
        // Masked so that pointer-indexed actions compare correctly.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setParentRefreshEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setParentRefreshEnabled(true);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Needed as well because once the pager intercepts, later events, UP included, reach
        // onTouchEvent instead of onInterceptTouchEvent.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setParentRefreshEnabled(true);
        }
        return super.onTouchEvent(event);
    }

    private void setParentRefreshEnabled(boolean enabled) {
        // Walks up the parents and stops at the first match; with no such ancestor nothing
        // happens.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof VpSwipeRefreshLayout) {
                ((VpSwipeRefreshLayout) parent).setEnabled(enabled);
                break;
            }
        }
    }
}
