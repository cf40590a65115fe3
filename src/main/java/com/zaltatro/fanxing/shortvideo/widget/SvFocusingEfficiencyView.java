/*
 * Every touch event goes to the bound pager first and is then sorted here. A down records its
 * point. An up that stays within the touch slop on both axes counts as a tap. When focusing is
 * allowed and a listener is bound, a tap builds a square 70 dp wide centred on the tap and passes
 * it, with the exact point, to the listener. Only if the listener accepts does the view keep the
 * square, draw it in onDraw and post hideFocus to clear it 800 ms later. Every event is consumed,
 * so views beneath this layer never receive touches.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch layer over the preview: horizontal swipes go to the bound pager, a tap asks the
 * listener to focus there and, when it does, shows a focus square at the tap for a moment.
 */
public class SvFocusingEfficiencyView extends View {

    public interface FocusListener {
        /** Returns true when the tap was used for focusing. */
        boolean onFocus(Rect focusRect, PointF position);
    }

    /**
     * Side of the focus square in dp; onTouchEvent halves it and scales it by density.
     */
    private static final int FOCUS_SIZE_DP = 70;
    private static final long FOCUS_SHOW_MS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private ViewPager pager;
    private FocusListener listener;
    private boolean canFocus = true;
    private float downX;
    private float downY;
    private Rect focusRect;
    /**
     * Clears the square and redraws; each accepted tap removes the pending post before posting
     * again, so a new tap restarts the 800 ms.
     */
    private final Runnable hideFocus = new Runnable() {
        @Override
        public void run() {
            focusRect = null;
            invalidate();
        }
    };

    public SvFocusingEfficiencyView(Context context) {
        this(context, null);
    }

    public SvFocusingEfficiencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.STROKE);
        // Stroke of 3 dp in px, e.g. 9 px at density 3.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.YELLOW);
    }

    public void bindPager(ViewPager pager, FocusListener listener) {
        this.pager = pager;
        this.listener = listener;
    }

    public void setCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pager receives every event, taps included, so swipes over this layer still page; the
        // null check lets the view take touches before bindPager.
        if (pager != null) {
            pager.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down is what makes the following move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_UP:
                // The comparison is strict: a move of exactly touchSlop px on either axis is not a
                // tap.
                boolean tap = Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop;
                if (tap && canFocus && listener != null) {
                    // Half side in px, truncated. At density 3 it is 70 * 3 / 2 = 105, so a tap at
                    // (200, 300) gives the rect (95, 195, 305, 405), which may reach past the
                    // view's edges.
                    int half = (int) (FOCUS_SIZE_DP * getResources().getDisplayMetrics().density / 2);
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect rect = new Rect(x - half, y - half, x + half, y + half);
                    if (listener.onFocus(rect, new PointF(event.getX(), event.getY()))) {
                        focusRect = rect;
                        removeCallbacks(hideFocus);
                        postDelayed(hideFocus, FOCUS_SHOW_MS);
                        invalidate();
                    }
                }
                return true;
            default:
                // Moves and cancels are consumed as well; a cancel leaves downX and downY in place
                // until the next down.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect != null) {
            canvas.drawRect(focusRect, paint);
        }
    }
}
