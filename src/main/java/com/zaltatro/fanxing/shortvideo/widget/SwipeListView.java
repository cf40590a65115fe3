/*
 * The touch path starts in onInterceptTouchEvent. On each down it records the start point, finds
 * the touched row and closes any other open row. It takes over the gesture once a move is mostly
 * horizontal and beyond the slop. onTouchEvent then drags the touched row's scrollX between 0 and
 * rightViewWidth, and on release snaps it open past the halfway mark or shut otherwise. openedView
 * is the one open row shared by these paths, close and reset. The listener is told when a swipe
 * opens a new row and when close shuts the open one; reset clears it silently.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * List whose rows slide left to show a right-hand view of rightViewWidth. One row is open at a
 * time; opening and closing are reported to the SwipeStateListener.
 */
public class SwipeListView extends ListView {

    public interface SwipeStateListener {
        void onSwipeOpened(View view, int position);

        void onSwipeClosed(View view);
    }

    private final int touchSlop;
    private int rightViewWidth;
    private SwipeStateListener swipeStateListener;
    /**
     * The row under the latest down and its adapter position (header rows counted); these are null
     * and INVALID_POSITION when the down missed every row.
     */
    private View touchedView;
    private int touchedPosition = INVALID_POSITION;
    /**
     * The row snapped open, or null; a down on any other row closes it, so it is never more than
     * one.
     */
    private View openedView;
    private float downX;
    private float downY;
    /**
     * Set once a move qualifies as a horizontal swipe; cleared on each down and on release.
     */
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setSwipeStateListener(SwipeStateListener swipeStateListener) {
        this.swipeStateListener = swipeStateListener;
    }

    /** Shows the right view of a row without a swipe (the row is drawn opened). */
    public void showRightView(View view) {
        if (view != null) {
            // Moves the row's content left by rightViewWidth to reveal the right view; openedView
            // is not updated, so the listener hears nothing.
            view.scrollTo(rightViewWidth, 0);
        }
    }

    /** Hides the right view of a row. */
    public void hideRightView(View view) {
        if (view != null) {
            view.scrollTo(0, 0);
        }
    }

    /** Closes every open row, for example when the list gets new data. */
    public void reset() {
        // Only the attached children are scrolled back, and openedView is cleared without calling
        // onSwipeClosed.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
        openedView = null;
    }

    /**
     * Selects a row (header rows counted). A fromType of 0 or more also scrolls the row into
     * view; -1 leaves the scroll position as it is.
     */
    public void scrollToItem(int position, int fromType) {
        reset();
        setItemChecked(position, true);
        if (fromType >= 0) {
            smoothScrollToPosition(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            touchedPosition = pointToPosition((int) downX, (int) downY);
            // pointToPosition gives an adapter position, but getChildAt takes an index among the
            // attached children, hence the subtraction; e.g. position 12 with 10 first visible is
            // child 2.
            touchedView = touchedPosition == INVALID_POSITION ? null : getChildAt(touchedPosition - getFirstVisiblePosition());
            // A down on another row or on empty space shuts the open row at once; a down on the
            // open row leaves it open so it can be dragged back.
            if (openedView != null && openedView != touchedView) {
                close(openedView);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            // Returning true takes the gesture from the row, which then gets a cancel, and sends
            // the remaining events to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a right view width or a touched row, events take the plain ListView path, so
        // vertical scrolling and item clicks still work.
        if (rightViewWidth <= 0 || touchedView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || isHorizontalSwipe(ev)) {
                    swiping = true;
                    // The drag starts from the row's resting offset: an open row rests at
                    // rightViewWidth, so dragging right lowers its scrollX.
                    int base = touchedView == openedView ? rightViewWidth : 0;
                    int x = (int) (base + downX - ev.getX());
                    // Clamped to 0..rightViewWidth. E.g. width 200, open row, down at 300, finger
                    // at 150: 200 + 300 - 150 = 350, clamped to 200.
                    touchedView.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Integer half: with width 200, a scrollX of 101 snaps open and 100 snaps
                    // shut.
                    if (touchedView.getScrollX() > rightViewWidth / 2) {
                        touchedView.scrollTo(rightViewWidth, 0);
                        if (openedView != touchedView) {
                            openedView = touchedView;
                            if (swipeStateListener != null) {
                                swipeStateListener.onSwipeOpened(touchedView, touchedPosition);
                            }
                        }
                    } else if (touchedView == openedView) {
                        // Shutting the open row goes through close so the listener gets
                        // onSwipeClosed; a row that was never open just snaps back silently.
                        close(touchedView);
                    } else {
                        touchedView.scrollTo(0, 0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // All three must hold: a positive width, more horizontal travel than the slop, and more
        // horizontal than vertical travel.
        return rightViewWidth > 0 && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void close(View view) {
        view.scrollTo(0, 0);
        // Only the tracked open row triggers a callback; closing any other view just resets its
        // scroll.
        if (openedView == view) {
            openedView = null;
            if (swipeStateListener != null) {
                swipeStateListener.onSwipeClosed(view);
            }
        }
    }
}
