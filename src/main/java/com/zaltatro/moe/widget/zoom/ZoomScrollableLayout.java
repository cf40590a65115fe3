/*
 * Adds pull-to-zoom on top of ScrollableLayout, active only when a ZoomListener is set. A downward
 * pull that starts with the layout at scroll 0 and the helper at its top reports a damped distance
 * through open() and keeps those moves from the base layout; release calls close(). A wrapper
 * scroll listener turns scaling off once the layout scrolls without a pull, then forwards to the
 * caller's listener. On pause a running zoom is closed before the base class's pause handling
 * runs.
 */
package com.zaltatro.moe.widget.zoom;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * 下拉放大,上拉缩小 Layout
 */
public class ZoomScrollableLayout
        extends ScrollableLayout implements LifecycleObserver {

    public interface ZoomListener {

        void open(int distance);

        void close();
    }


    /**
     * Installed only through setOnScrollListener, so without that call scaling is never turned off
     * by scrolling.
     */
    private ScrollListener innerScrollListener = new ScrollListener() {
        @Override
        public void onScroll(int scrollY, int maxY) {
            // dragStartY <= 0 means no pull has been anchored in this gesture.
            if (scrollY > 0 && dragStartY <= 0) {
                // 此时应该往上滚动,需要还原到收起不缩放状态
                setScaling(false);
            }
            if (outerScrollListener != null) {
                outerScrollListener.onScroll(scrollY, maxY);
            }
        }
    };

    private ScrollListener outerScrollListener;

    //用于判断全局是否被拉伸了
    private float dragStartY;
    public Boolean scaling = false;
    /**
     * True from the first anchored move until close().
     */
    private Boolean zooming = false;
    private float dragDistance = 0.0F;
    public ZoomListener zoomListener;

    public ZoomScrollableLayout(Context context) {
        super(context);
        resetVelocityTracker();
    }

    public ZoomScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetVelocityTracker();
    }

    @Override
    public void setOnScrollListener(ScrollListener scrollListener) {
        // The base class always gets the wrapper, and the caller's listener, which may be null, is
        // reached through it.
        super.setOnScrollListener(innerScrollListener);
        this.outerScrollListener = scrollListener;
    }

    public void setOnZoomScrollListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setScaling(Boolean scaling) {
        this.scaling = scaling;
    }


    public ZoomScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetVelocityTracker();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Turns a downward pull at the top of the layout into zoom callbacks.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (KGLog.isDebug()) {
                        KGLog.d("ZoomScrollableLayout ACTION_DOWN");
                    }
                    // Zooming is possible only when the helper reports isTop() or there is no
                    // helper.
                    if (getHelper() == null || getHelper().isTop()) {
                        scaling = true;
                    } else {
                        scaling = false;
                    }
                    dragStartY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (KGLog.isDebug()) {
                        KGLog.d("ZoomScrollableLayout ACTION_MOVE");
                    }
                    if (scaling) {
                        if (!zooming) {
                            // Each move at scroll 0 before zooming re-anchors at the current Y,
                            // which gives distance 0 and open(0) on that move.
                            if (getScrollY() == 0) {
                                dragStartY = event.getY();
                            } else {
                                if (dragStartY > 0) {
                                    // A move after the layout has scrolled away is swallowed if a
                                    // pull was anchored, and otherwise given to the base layout.
                                    return true;
                                } else {
                                    if (KGLog.isDebug()) {
                                        KGLog.d("DropDownEnlargeLayout", "getScrollY()>0");
                                    }
                                    return super.dispatchTouchEvent(event);
                                }
                            }
                        }
                        // Damped to 60% and rounded: an anchor of 300 and y 400 give 60.
                        float distance = (int) ((event.getY() - dragStartY) * 0.6 + 0.5);
                        if (distance < 0) {
                            // With the finger back above the anchor, nothing is reported and the
                            // move falls through to the base layout.
                            KGLog.d("DropDownEnlargeLayout", "distance < 0");
                        } else {
                            zooming = true;
                            zoomListener.open((int) distance);
                            if (distance > 0) {
                                // 阻止事件往上传递... 使viewpager 和 listView 不接收事件
                                if (KGLog.isDebug()) {
                                    KGLog.d("DropDownEnlargeLayout", "distance>0..........");
                                }
                                // Returning true without calling super keeps the base layout and
                                // its children from seeing the move.
                                return true;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (KGLog.isDebug()) {
                        KGLog.d("ZoomScrollableLayout ACTION_UP");
                    }
                    if (scaling) {
                        // Only a started pull is closed. The UP or CANCEL still reaches the base
                        // layout so it can finish the gesture.
                        if (dragStartY > 0) {
                            zooming = false;
                            zoomListener.close();
                            dragStartY = 0;
                            return super.dispatchTouchEvent(event);
                        }
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // On pause, release a running zoom as if the finger had been lifted
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void setInitUp() {
        if (KGLog.isDebug()) {
            KGLog.d("ZoomScrollableLayout ACTION_UP");
        }
        if (scaling) {
            if (dragStartY > 0) {
                zooming = false;
                zoomListener.close();
                dragStartY = 0;
            }
        }
        // The base class then starts a fling from the velocity of a gesture whose finger is still
        // down, if that gesture qualified.
        super.setInitUp();
    }


    /**
     * Private, so it does not override the base class's method of the same name; the constructors'
     * calls reach only this empty body.
     */
    private void resetVelocityTracker() {
    }

}
