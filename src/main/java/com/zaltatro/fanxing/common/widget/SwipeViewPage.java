package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off, or allowed per direction by a SwipeChecker.
 * Pages can still be changed with setCurrentItem.
 */
public class SwipeViewPage extends ViewPager {

    /** Says whether the pager may follow a swipe to the left (next page) or right (previous). */
    public interface SwipeChecker {
        boolean canLeftSwipe();

        boolean canRightSwipe();
    }

    private boolean pagingEnabled = true;
    private SwipeChecker swipeChecker;
    private float downX;

    public SwipeViewPage(Context context) {
        super(context);
    }

    public SwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setSwipeChecker(SwipeChecker swipeChecker) {
        this.swipeChecker = swipeChecker;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onTouchEvent(ev);
    }

    private boolean allowed(MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeChecker != null) {
            float dx = ev.getX() - downX;
            if (dx < 0 && !swipeChecker.canLeftSwipe()) {
                return false;
            }
            if (dx > 0 && !swipeChecker.canRightSwipe()) {
                return false;
            }
        }
        return true;
    }
}
