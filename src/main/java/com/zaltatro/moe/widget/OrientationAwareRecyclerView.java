/*
 * RecyclerView that lets a move event start its scrolling only when the finger travels mainly
 * along an axis the layout manager can scroll. A scroll listener keeps isScrolling up to date, and
 * the ACTION_DOWN branch reads it. Without a layout manager, every event goes straight to the
 * superclass.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 一个方向感知的RecyclerView ，它能够判断用户的滑动意图。
 * 当用户垂直滑动时，它才会响应RecyclerView垂直方向的滚动；
 * 当用户水平滑动时，它则会响应RecyclerView水平方向的滚动
 */
public class OrientationAwareRecyclerView extends RecyclerView {

    /**
     * Position of the latest ACTION_DOWN. Move events measure their displacement from this point.
     */
    private float lastX = 0f;
    private float lastY = 0f;
    /**
     * True whenever the scroll state is not idle, whether the list is being dragged or is settling
     * after a fling.
     */
    private boolean isScrolling = false;

    public OrientationAwareRecyclerView(Context context) {
        this(context, null);
    }

    public OrientationAwareRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrientationAwareRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isScrolling = (newState != SCROLL_STATE_IDLE);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LayoutManager lm = getLayoutManager();
        if (lm == null) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean dispatch = true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 记录初始坐标
                lastX = ev.getX();
                lastY = ev.getY();

                // 滚动中，但是手指重新按下
                if (isScrolling) {
                    // The superclass is given an UP copy instead of this DOWN, so the DOWN itself
                    // is never passed to its intercept logic. The copy is recycled right after.
                    MotionEvent actionUp = MotionEvent.obtain(ev);
                    actionUp.setAction(MotionEvent.ACTION_UP);
                    boolean intercepted = super.onInterceptTouchEvent(actionUp);
                    actionUp.recycle();
                    return intercepted;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 当手指移动的时候，判断用户的意图
                float max = Math.abs(ev.getX() - lastX);
                // For example, dx 5 and dy 20 count as vertical, so intercepting is allowed only
                // if canScrollVertically is true. A tie counts as horizontal.
                dispatch = Math.abs(ev.getY() - lastY) > max ? lm.canScrollVertically() :
                        lm.canScrollHorizontally();
                break;
        }
        // Only ACTION_MOVE can clear dispatch. Returning false leaves that move event with the
        // child, and every other action reaches the superclass.
        if (!dispatch) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
