/*
 * Feeds a view's touch events to a detector that subclasses supply through getDetector, then
 * optionally to a caller's own touch listener.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesturedetector;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势监听的基类
 */
public abstract class GestureMonitor implements IGestureMonitor {

    protected Context context;

    public GestureMonitor(Context context) {
        this.context = context;
    }


    public void attach(View child) {
        attachTo(child, null);
    }

    /**
     * Replaces any listener the view already had. The detector sees each event first and its
     * result is dropped, so only touchListener decides whether the event is consumed, and the
     * answer is false when there is none.
     */
    public void attachTo(View parent, final View.OnTouchListener touchListener) {
        if (parent == null) {
            return;
        }
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                if (touchListener != null) {
                    return touchListener.onTouch(v, event);
                }
                return false;
            }
        });
    }

    /**
     * When getDetector returns null the event is ignored and false is returned.
     */
    protected boolean handleTouchEvent(MotionEvent event) {
        if (getDetector() != null) {
            return getDetector().onTouchEvent(event);
        }
        return false;
    }


}
