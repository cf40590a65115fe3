package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shows each touch to a listener before its children get it; the listener
 * returns true to take the touch away from them.
 */
public class InterceptLayout extends FrameLayout {

    public interface OnInterceptListener {
        boolean onIntercept(MotionEvent ev);
    }

    private OnInterceptListener onInterceptListener;

    public InterceptLayout(Context context) {
        super(context);
    }

    public InterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        this.onInterceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onInterceptListener != null && onInterceptListener.onIntercept(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
