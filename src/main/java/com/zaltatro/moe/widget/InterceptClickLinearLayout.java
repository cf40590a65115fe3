/*
 * LinearLayout that, while intercept is on, takes every touch away from its children and turns a
 * short press into a click on its own listener. onInterceptTouchEvent claims the gesture,
 * onTouchEvent measures the time from down to up, and notifyClick calls the listener saved by
 * setOnClickListener. With intercept off, both touch methods defer to LinearLayout.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.debug.KGLog;

public class InterceptClickLinearLayout extends LinearLayout {
    private final String tag = "OnlyClickLayout";
    private boolean intercept = false;
    private long lastDownTime;

    /**
     * Kept separately because notifyClick calls it directly instead of going through performClick.
     */
    View.OnClickListener clickListener;

    public InterceptClickLinearLayout(Context context) {
        super(context);
    }

    public InterceptClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptClickLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptClickLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setIntercept(boolean doBlocking){
        intercept = doBlocking;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this layout's onTouchEvent. A child that
        // already received part of the gesture gets ACTION_CANCEL.
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (intercept) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // A click fires only if the release comes less than 500 ms after the latest
                    // down. For example, a down at 1000 and an up at 1400 click, while an up at
                    // 1600 does not. Finger movement is not checked.
                    if (System.currentTimeMillis() - lastDownTime < 500) {
                        notifyClick();
                    }
                    break;
            }
            // Every event is consumed, including ACTION_DOWN, so the following MOVE and UP events
            // keep arriving here.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void notifyClick() {
        if (KGLog.isDebug()) {
            KGLog.d(tag, "ACTION_UP onViewClick:");
        }
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }
}
