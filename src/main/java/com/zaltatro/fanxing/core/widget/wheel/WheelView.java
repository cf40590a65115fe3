/*
 * Draws the adapter's rows itself in onDraw, without adding them as children, at positions given
 * by currentItem plus a pixel offset. Drags call moveBy directly. Flings run a Scroller whose
 * progress computeScroll feeds into moveBy frame by frame. When the touch ends with no fling
 * running, or when the fling finishes, settle snaps to the nearest row. Row views are cached by
 * draw slot and reused as convertView through the adapter.
 */
package com.zaltatro.fanxing.core.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of rows that the user turns by dragging or flinging; it settles with one row
 * in the middle, the current item, between two lines.
 */
public class WheelView extends FrameLayout {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private BaseWheelTextAdapter adapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int currentItem;
    /**
     * Pixels the rows are shifted from the centred position; moveBy keeps it under one row height,
     * or at most half a row past either end.
     */
    private int offset;
    /**
     * Zero means not known yet; itemHeight() computes and caches it.
     */
    private int itemHeight;
    private boolean scrolling;
    private final List<View> rows = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector detector;
    /**
     * The scroller's y already applied, so computeScroll passes only the difference to moveBy.
     */
    private int lastScrollY;

    private final BaseWheelTextAdapter.DataObserver observer = new BaseWheelTextAdapter.DataObserver() {
        @Override
        public void onDataChanged() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, and without this the rows and lines would never be
        // drawn.
        setWillNotDraw(false);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling, so a new touch catches the wheel where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                // dy is previous minus current position, so it is negated to move the rows with
                // the finger.
                moveBy((int) -dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                lastScrollY = 0;
                // Starts at 0 with huge bounds, so only moveBy's clamping at the first and last
                // item stops the wheel.
                scroller.fling(0, 0, 0, (int) vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setViewAdapter(BaseWheelTextAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerObserver(observer);
        }
        // Clearing the caches drops rows built by the old adapter.
        invalidateWheel(true);
    }

    public BaseWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Puts index (kept within the items) in the middle, telling the changing listeners. */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        // Example: with 10 items, 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // A copy is iterated, so a listener may add listeners during the callback.
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Redraws the rows; clearCaches also drops the rows built so far. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            rows.clear();
            itemHeight = 0;
        }
        invalidate();
    }

    private int count() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    private int itemHeight() {
        if (itemHeight == 0) {
            // 40 dp is the fallback when there are no items or the first row measures zero high.
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            if (count() > 0) {
                View row = row(0, 0);
                // The first row is built into slot 0 and measured no wider than the wheel once the
                // wheel has a width.
                row.measure(getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (row.getMeasuredHeight() > 0) {
                    itemHeight = row.getMeasuredHeight();
                }
            }
        }
        return itemHeight;
    }

    private View row(int slot, int index) {
        // slot is the row's place among the rows drawn this frame; its cached view is offered for
        // reuse and then replaced by whatever the adapter returns.
        View convert = slot < rows.size() ? rows.get(slot) : null;
        View row = adapter.getItem(index, convert, this);
        if (slot < rows.size()) {
            rows.set(slot, row);
        } else {
            rows.add(row);
        }
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 80-pixel rows and 5 visible items give 400 pixels plus padding.
        int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        int h = itemHeight();
        int center = getHeight() / 2;
        if (count > 0) {
            // One extra row on each side, so rows sliding in during a scroll are already drawn.
            // With 5 visible items, i runs from -3 to 3.
            int half = visibleItems / 2 + 1;
            int slot = 0;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                // Missing indices do not use up a slot, so the slots stay packed.
                if (index < 0 || index >= count) {
                    continue;
                }
                View row = row(slot++, index);
                row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                row.layout(0, 0, getWidth(), h);
                canvas.save();
                // Row i's top is centre - h/2 + i*h + offset. Example: height 400 and h 80 put row
                // 0 at 160 and row 1 at 240.
                canvas.translate(0, center - h / 2f + i * h + offset);
                row.draw(canvas);
                canvas.restore();
            }
        }
        // The two lines mark the top and bottom of the middle row.
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still takes the touch but does nothing with it.
        if (!isEnabled() || count() == 0) {
            return true;
        }
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // onFling runs inside the detector call above, so a release that flings sees the scroller
        // running and leaves settling to computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        // Stops the parent from taking the drag, for example a scrolling container, until the
        // finger lifts.
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /** Moves the rows by dy pixels, changing the current item as rows pass the middle. */
    private void moveBy(int dy) {
        int h = itemHeight();
        offset += dy;
        // Integer division truncates toward zero, so rows are counted the same way in both
        // directions. Example: h 80, currentItem 5, offset 170: steps 2, target 3, and the offset
        // left is 10. An offset of -170 gives target 7 and -10.
        int steps = offset / h;
        int target = currentItem - steps;
        int count = count();
        if (target < 0) {
            target = 0;
            steps = currentItem;
            // Caps the first row at half a row below centre. Example: currentItem 1, h 80, offset
            // 170: steps 1 and offset min(170, 120) = 120, which becomes 40 after the subtraction.
            offset = Math.min(offset, h / 2 + steps * h);
        } else if (target >= count) {
            target = count - 1;
            steps = currentItem - target;
            // Mirrors the top case, so the last row can move up to half a row above centre.
            offset = Math.max(offset, -h / 2 + steps * h);
        }
        offset -= steps * h;
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            // Listeners hear only the net change per move, so a fast move from 5 to 3 skips 4.
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, old, target);
            }
        }
        invalidate();
    }

    private void startScrolling() {
        // Listeners hear the start only once per scroll, until settle resets the flag.
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** Centres the nearest row and tells the scrolling listeners the wheel has stopped. */
    private void settle() {
        int h = itemHeight();
        // Past half a row, moveBy finishes the step to the next row. Example: h 80 and offset 50:
        // moveBy(30) makes offset 80, one step, and offset 0. An offset of 30 is simply dropped.
        if (Math.abs(offset) > h / 2) {
            moveBy(offset > 0 ? h - offset : -h - offset);
        }
        offset = 0;
        invalidate();
        // A tap with no drag never started scrolling, so it tells no one.
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }
}
