package com.zaltatro.fanxing.shortvideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A page root whose content can be dragged down to close the page. The listener follows the
 * drag (to fade the background) and hears where the content came to rest: dragged past a
 * quarter of the height it leaves at the bottom edge, otherwise it slides back.
 */
public class DragViewGroup extends FrameLayout {

    /** The content left the screen at the bottom edge. */
    public static final int POS_DISMISSED = 0;
    /** The content is back in its place. */
    public static final int POS_RESTORED = 1;

    private static final long SETTLE_MS = 200;

    public interface ScrollChangeListener {
        /** How far the content is dragged down now (px). */
        void onScrollDistanceChanged(float distance);

        /** The drag is over; isReachEdge is true when the content reached the bottom edge. */
        void onScrollStopped(int currentPos, boolean isReachEdge);
    }

    private final int touchSlop;
    private ScrollChangeListener listener;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragViewGroup(Context context) {
        this(context, null);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Only a downward move that is mostly vertical starts a drag.
                if (dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveContent(Math.max(0f, ev.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle(Math.max(0f, ev.getRawY() - downY));
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveContent(float distance) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(distance);
        }
        if (listener != null) {
            listener.onScrollDistanceChanged(distance);
        }
    }

    private void settle(float distance) {
        final boolean dismiss = distance > getHeight() / 4f;
        float target = dismiss ? getHeight() : 0f;
        if (getChildCount() == 0) {
            notifyStopped(dismiss);
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().translationY(target).setDuration(SETTLE_MS)
                    .setListener(i == 0 ? new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            notifyStopped(dismiss);
                        }
                    } : null).start();
        }
        if (listener != null) {
            listener.onScrollDistanceChanged(target);
        }
    }

    private void notifyStopped(boolean dismissed) {
        if (getChildCount() > 0) {
            getChildAt(0).animate().setListener(null);
        }
        if (listener != null) {
            listener.onScrollStopped(dismissed ? POS_DISMISSED : POS_RESTORED, dismissed);
        }
    }
}
