package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells when its height changes, as it does when the soft keyboard opens or
 * closes in a resizing window.
 */
public class ResizeLayout extends RelativeLayout {
    /** The layout got shorter: the keyboard opened. */
    public static final int KEYBOARD_SHOW = -1;
    /** The layout got taller: the keyboard closed. */
    public static final int KEYBOARD_HIDE = -2;

    public interface OnResizeListener {
        /** state is KEYBOARD_SHOW or KEYBOARD_HIDE, heightChange how many pixels it moved. */
        void onResize(int state, int heightChange);
    }

    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null && oldh != 0 && h != oldh) {
            onResizeListener.onResize(h < oldh ? KEYBOARD_SHOW : KEYBOARD_HIDE, Math.abs(h - oldh));
        }
    }
}
