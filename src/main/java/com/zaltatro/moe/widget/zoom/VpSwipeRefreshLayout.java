/*
 * Extends SwipeRefreshLayout so that once a gesture turns horizontal it stops intercepting for the
 * rest of that gesture, leaving horizontally swiping children such as a pager their events.
 * Otherwise the base class decides interception.
 */
package com.zaltatro.moe.widget.zoom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout
        extends SwipeRefreshLayout {
    private final int touchSlop;
    /**
     * Set once a gesture is judged horizontal; cleared on DOWN, UP and CANCEL.
     */
    private boolean intercepting;
    private float downY;
    private float downX;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;
        // The action is not masked, so secondary-pointer actions take the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                intercepting = false;
                result = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (intercepting) {
                    result = false;
                } else {
                    float y = event.getY();
                    float x = event.getX();
                    float deltaX = Math.abs(x - downX);
                    float deltaY = Math.abs(y - downY);
                    // Horizontal wins when it passes the slop and exceeds the vertical: with a
                    // slop of 24, moving 40 right and 10 down locks the gesture, after which MOVE
                    // returns false without asking the base class.
                    if (deltaX > touchSlop && deltaX > deltaY) {
                        intercepting = true;
                        result = false;
                    } else {
                        result = super.onInterceptTouchEvent(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                intercepting = false;
                result = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                intercepting = false;
                result = super.onInterceptTouchEvent(event);
                break;
            default:
                result = super.onInterceptTouchEvent(event);
                break;
        }

        return result;
    }
}
