/*
 * Touch handling decides whether a gesture becomes a drag. Interception takes the gesture from the
 * children once a press that began on the panel moves past the touch slop. onTouchEvent then moves
 * the panel by each move's change. The position lives in posX and posY, is clamped to the layout,
 * and is applied again after every layout so the frame's own placement does not undo a drag.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the lyric panel and lets the user drag it around inside this layout. The panel is the
 * last child; call onFinishInflate again after inflating it later (from a ViewStub). Until the
 * first drag the panel sits at the position given to setInitialPosition, if any.
 */
public class LyricDraggableLayout extends FrameLayout {

    private View dragView;
    private boolean hasPosition;
    private int posX;
    private int posY;

    /**
     * Distance in pixels a finger must travel before a press counts as a drag, so taps still reach
     * the panel's children.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public LyricDraggableLayout(Context context) {
        this(context, null);
    }

    public LyricDraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Picks the last child as the panel to drag. */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Null when the layout has no children, which turns off both placement and dragging.
        dragView = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /** The panel's left and top, in pixels inside this layout. */
    public void setInitialPosition(int x, int y) {
        posX = x;
        posY = y;
        hasPosition = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super so the panel's position overrides the one the frame layout gave it; a
        // gone panel is left alone.
        if (dragView != null && hasPosition && dragView.getVisibility() != GONE) {
            placeDragView();
        }
    }

    private void placeDragView() {
        int w = dragView.getMeasuredWidth();
        int h = dragView.getMeasuredHeight();
        // Clamps to the layout: a 200-pixel-wide panel in a 1080-wide layout keeps its left
        // between 0 and 880, and a panel wider than the layout is pinned to 0.
        posX = Math.max(0, Math.min(posX, getWidth() - w));
        posY = Math.max(0, Math.min(posY, getHeight() - h));
        dragView.layout(posX, posY, posX + w, posY + h);
    }

    private boolean isOnDragView(float x, float y) {
        return dragView != null && dragView.getVisibility() == VISIBLE
                && x >= dragView.getLeft() && x < dragView.getRight()
                && y >= dragView.getTop() && y < dragView.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOnDragView(downX, downY) && (Math.abs(ev.getX() - downX) > touchSlop
                        || Math.abs(ev.getY() - downY) > touchSlop)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Stays false from the down onward, so children keep taps and clicks until the slop is
        // passed.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                // Only a touch that starts on the panel is followed.
                return isOnDragView(downX, downY);
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    return false;
                }
                dragging = true;
                // Moves by the change since the last event rather than since the down, so time
                // spent pushed against a clamped edge does not open a gap between finger and
                // panel.
                posX = dragView.getLeft() + (int) (event.getX() - lastX);
                posY = dragView.getTop() + (int) (event.getY() - lastY);
                hasPosition = true;
                lastX = event.getX();
                lastY = event.getY();
                placeDragView();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Lifting ends the drag but keeps hasPosition, so later layouts leave the panel
                // where it was dropped.
                return true;
            default:
                return true;
        }
    }
}
