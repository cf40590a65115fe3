/*
 * ScrollView with no scrollbar and no overscroll effect that takes a touch gesture over from its
 * children once the finger has moved vertically past the system touch slop.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 垂直滑动超过阈值时拦截触摸事件的滚动布局
 */
public class NestedScrollView extends ScrollView {

    private int downX;
    private int downY;
    private int touchSlop;

    public NestedScrollView(Context context) {
        super(context);
        initScroll();
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll();
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroll();
    }

    private void initScroll() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setScrollBarSize(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical travel is checked here. With a slop of 8 px, a down at y 100 and a
                // move to y 109 give 9, so the gesture is intercepted. Smaller moves fall back to
                // ScrollView's own rule.
                int moveY = (int) ev.getRawY();
                //判断垂直滑动距离
                if (Math.abs(moveY - downY) > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
