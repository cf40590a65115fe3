/*
 * Makes an image view act as a nested scrolling child. A touch down starts a vertical nested
 * scroll, and each move first offers its vertical distance to the nested parent. When the finger
 * moves down, the move then reports the part left over. The base view gets a copy of the event
 * shifted by how far the view moved in the window. All NestedScrollingChild calls are logged and
 * delegated to a NestedScrollingChildHelper. The view computes what it could scroll itself from
 * getScrollY() but does not move; at release the velocity is computed and logged, no fling is
 * dispatched, and the nested scroll is stopped.
 */
package com.zaltatro.moe.widget.zoom;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.widget.FrescoDraweeView;

public class ZoomImageView
        extends FrescoDraweeView implements NestedScrollingChild {

    private VelocityTracker velocityTracker;
    /**
     * The pointer whose velocity is read at release; updated on DOWN and POINTER_DOWN.
     */
    private int activePointerId = INVALID_POINTER;
    private static final int INVALID_POINTER = -1;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private int lastTouchY;
    private NestedScrollingChildHelper nestedHelper;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The helper must exist before setNestedScrollingEnabled, because the override below calls
        // it.
        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }


    /**
     * Scratch arrays reused on every move, so none are allocated per event.
     */
    private final int[] consumed = new int[2];
    private final int[] offsetInWindow = new int[2];
    /**
     * Total vertical shift applied to event copies during this gesture; reset on DOWN so each copy
     * lines up with where the view now sits.
     */
    private int totalOffsetY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy goes to the base class so its location can be shifted without altering the
        // caller's event.
        final MotionEvent vtev = MotionEvent.obtain(ev);
        boolean first = false;
        final int action = MotionEventCompat.getActionMasked(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            totalOffsetY = 0;
        }
        // Always read at pointer index 0, even after POINTER_DOWN changes activePointerId.
        final int pointerY = (int) ev.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        vtev.offsetLocation(0,totalOffsetY);
        int actionIndex = MotionEventCompat.getActionIndex(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = pointerY;
                activePointerId = ev.getPointerId(0);
                // Asks the ancestors whether one will take part in vertical nested scrolling for
                // this gesture.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                KGLog.e("MyViewTest", "ACTION_DOWN" + "  result:" + true);
                // Returning true on DOWN keeps the rest of the gesture coming to this view.
                first = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                KGLog.e("MyViewTest", "ACTION_POINTER_DOWN");
                activePointerId = ev.getPointerId(actionIndex);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                KGLog.e("MyViewTest", "ACTION_MOVE");
                // Positive when the finger moves up.
                int deltaY = lastTouchY - pointerY;
                // The arrays go in the order consumed, offsetInWindow, so offsetInWindow[1] here
                // receives the parent's consumed dy and consumed[1] the view's shift in the
                // window; deltaY keeps the part the parent did not take.
                if (dispatchNestedPreScroll(0, deltaY, offsetInWindow, consumed)) {
                    deltaY -= offsetInWindow[1];
                    vtev.offsetLocation(0, consumed[1]);
                    totalOffsetY += consumed[1];
                }
                final int oldY = getScrollY();
                // Compensates lastTouchY for the view having moved in the window, so the next
                // delta is not inflated by that shift.
                lastTouchY = pointerY - consumed[1];
                // The view's own scroll cannot go below 0: scrollY 0 and deltaY -30 give
                // dyConsumed 0 and dyUnconsumed -30.
                final int newScrollY = Math.max(0, oldY + deltaY);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = deltaY - dyConsumed;

                // Only downward finger motion is reported after the fact, letting the parent take
                // the pull the view could not use; again the last array receives the window
                // offset.
                if (deltaY < 0) {
                    if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, consumed)) {
                        lastTouchY -= consumed[1];
                        vtev.offsetLocation(0, consumed[1]);
                        totalOffsetY += consumed[1];
                    }
                }
                // The base view handles the shifted copy, and its answer is this move's result.
                boolean result = super.onTouchEvent(vtev);
                vtev.recycle();
                return result;
            }
            case MotionEvent.ACTION_UP: {
                KGLog.e("MyViewTest", "ACTION_UP");
                // Velocity in pixels per second for the active pointer, capped at
                // maxFlingVelocity; it is only logged.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float vX = -VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
                final float vY = -VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                KGLog.e("MyViewTest", "xvel  :" + vX + "   yvel :" + vY);
                // The UP itself is not passed to the base onTouchEvent, and false is returned.
                endTouch();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                KGLog.e("MyViewTest", "ACTION_CANCEL");
                stopNestedScroll();
                // The CANCEL goes to the base class as the original event.
                first = super.onTouchEvent(ev);
                break;
            default:
                break;
        }

        return first;
    }

    private void endTouch() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        stopNestedScroll();
    }


    /**
     * Each NestedScrollingChild method logs and forwards to nestedHelper, which finds the nested
     * scrolling parent and relays the calls to it.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        KGLog.e("MyViewTest", "setNestedScrollingEnabled");
        nestedHelper.setNestedScrollingEnabled(enabled);

    }

    @Override
    public boolean isNestedScrollingEnabled() {
        KGLog.e("MyViewTest", "isNestedScrollingEnabled");
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        KGLog.e("MyViewTest", "startNestedScroll");
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        KGLog.e("MyViewTest", "stopNestedScroll");
        nestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        KGLog.e("MyViewTest", "hasNestedScrollingParent");
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        KGLog.e("MyViewTest", "dispatchNestedScroll");
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        KGLog.e("MyViewTest", "dispatchNestedPreScroll");
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        KGLog.e("MyViewTest", "dispatchNestedFling");
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        KGLog.e("MyViewTest", "dispatchNestedPreFling");
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
