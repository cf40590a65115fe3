/*
 * ViewPager whose touch handling can be switched off: with scrollable false, or with more than one
 * pointer down, an event is not dispatched at all and false is returned.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewpager extends ViewPager {

    private volatile boolean scrollable = true;

    public ScrollableViewpager(Context context) {
        super(context);
    }

    public ScrollableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An exception from the pager's own handling is printed and the event is reported as
        // unhandled.
        if (scrollable) {
            try {
                if (ev.getPointerCount() > 1) {
                    return false;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
