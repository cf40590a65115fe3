/*
 * Adds a timed advance to Gallery: startAutoScroll posts a task on the view's own queue that,
 * while the flag is on, moves one item right and reposts itself every four seconds. A touch pauses
 * the timer, lifting the finger restarts the full interval, and detaching from the window drops
 * the pending post. On each touch-down it also asks the pager given to setPager not to intercept,
 * so horizontal drags stay with the banner.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A banner strip that moves to the next banner every few seconds while auto scroll is on, and
 * keeps an enclosing ViewPager from taking its horizontal drags.
 */
public class BannerGallery extends Gallery {
    private static final long INTERVAL_MS = 4000;

    private ViewPager pager;
    private boolean autoScroll;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            if (getCount() > 1) {
                // A right-arrow key press moves the Gallery to its next item; with one item or
                // none nothing moves, but the task still reschedules itself.
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerGallery(Context context) {
        super(context);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pager this banner sits in. */
    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public void startAutoScroll() {
        // Removing any earlier post first keeps repeated starts from running two timers at once.
        stopAutoScroll();
        autoScroll = true;
        postDelayed(nextTask, INTERVAL_MS);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(nextTask);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pager != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Removing the post on touch-down keeps the banner from jumping while the user holds
            // or drags it.
            removeCallbacks(nextTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoScroll) {
            removeCallbacks(nextTask);
            // The full interval restarts after release, but only while auto scroll is on: a
            // release 3 s into a cycle waits another 4 s, not 1 s.
            postDelayed(nextTask, INTERVAL_MS);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextTask);
        super.onDetachedFromWindow();
    }
}
