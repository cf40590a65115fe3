/*
 * Overrides touch handling only: lastX tracks the finger between moves, and pull holds how far the
 * content is dragged past the right end. While pull is positive, or the view is at its right end
 * and the finger moves left, moves shift the first child by translation instead of scrolling and
 * are consumed. Up or cancel animates the child back and clears the state; all other events go to
 * normal scrolling.
 */
package com.zaltatro.moe.widget.elasticity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal scroll view with an elastic end: dragging on past the right end pulls the content
 * along at half the finger's speed, and letting go springs it back. A release after a pull of at
 * least RELEASE_DP reports onRelease to the listener (e.g. to open a "more" page).
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public interface OnReleaseListener {
        void onRelease();
    }

    private static final float RELEASE_DP = 50;
    private OnReleaseListener onReleaseListener;
    /**
     * -1 means no finger position is known, so a move without a preceding down takes its own x as
     * the start.
     */
    private float lastX = -1;
    private float pull;

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnReleaseListener(OnReleaseListener listener) {
        onReleaseListener = listener;
    }

    private boolean atRightEnd() {
        View child = getChildAt(0);
        // No child counts as being at the end; otherwise the visible right edge must reach the
        // child's width plus padding.
        return child == null || getScrollX() + getWidth() >= child.getWidth() + getPaddingLeft() + getPaddingRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastX < 0) {
                    lastX = ev.getX();
                }
                float dx = ev.getX() - lastX;
                lastX = ev.getX();
                if (child != null && (pull > 0 || (dx < 0 && atRightEnd()))) {
                    // Half the finger's leftward distance is added to pull, and moving right
                    // reduces it, never below 0. For example, pull 30 with dx +80 gives max(0, 30
                    // - 40) = 0.
                    pull = Math.max(0, pull - dx / 2);
                    child.setTranslationX(-pull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = -1;
                if (pull > 0 && child != null) {
                    // The threshold is converted to pixels, e.g. 150 px at density 3, and is
                    // checked before pull is cleared.
                    boolean released = pull >= RELEASE_DP * getResources().getDisplayMetrics().density;
                    pull = 0;
                    child.animate().translationX(0).setDuration(200).start();
                    // Only a finished lift fires onRelease; a cancelled gesture springs back
                    // without reporting.
                    if (released && ev.getActionMasked() == MotionEvent.ACTION_UP && onReleaseListener != null) {
                        onReleaseListener.onRelease();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
