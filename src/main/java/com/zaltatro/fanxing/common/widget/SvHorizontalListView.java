/*
 * Shows an adapter's items side by side in one horizontally scrolling row. A data change sets
 * dataChanged, so the next onMeasure rebuilds every child from the adapter and sums their widths
 * into contentWidth. onLayout then clamps offset to the range 0..maxOffset and places the children
 * left to right, shifted by offset. Every touch goes through a GestureDetector first. A mostly
 * sideways scroll starts a drag that moves offset directly, a fling drives a Scroller that
 * computeScroll follows frame by frame, and a tap finds the child under the finger.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's items out in one row, dividerWidth apart, and scrolls sideways
 * by dragging or flinging. A tap on an item goes to the OnItemClickListener. The lists it shows
 * are short (filters, share targets), so every item's view is made when the data changes.
 */
public class SvHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int dividerWidth;
    /** How far the row is scrolled, in pixels from its start. */
    private int offset;
    /**
     * Sum of the children's measured widths plus one dividerWidth between each pair, set in
     * onMeasure and read by maxOffset; for example three 100 px children with a 10 px divider give
     * 320.
     */
    private int contentWidth;
    /**
     * When true, the next measure rebuilds the children from the adapter; it starts true so the
     * first measure creates them.
     */
    private boolean dataChanged = true;
    /**
     * Set once the current gesture has moved more sideways than up or down; cleared on each down
     * event.
     */
    private boolean dragging;

    private final Scroller scroller;
    private final GestureDetector detector;

    /**
     * Registered with the adapter in setAdapter; either kind of change only marks the children
     * stale and asks for a new measure, layout and draw, so the rebuild happens in the layout
     * pass.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public SvHorizontalListView(Context context) {
        this(context, null);
    }

    public SvHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the finger catches the row where it is.
                scroller.forceFinished(true);
                dragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance since the previous scroll event, positive when the finger
                // moves left, so offset + dx moves the row with the finger; the drag starts on the
                // first event whose sideways part is larger, and from then on the parent is asked
                // not to take the gesture.
                if (!dragging && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollTo((int) (offset + dx));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because a finger moving right gives a positive vx but
                // must lower offset; the fling is bounded to 0..maxOffset, and computeScroll plays
                // its frames.
                scroller.fling(offset, 0, (int) -vx, 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are added in adapter order, so the index of the hit child is also its
                // adapter position.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its changes no longer reach this view; the new
        // adapter starts scrolled to its beginning.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offset = 0;
        dataChanged = true;
        requestLayout();
    }

    /** The gap between two items, in pixels. */
    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position is the first one shown. */
    @Override
    public void setSelection(int position) {
        // Only positions that have a child are accepted. The child's left edge plus the current
        // offset gives its place in unscrolled content: left 50, offset 200 and padding 10 give
        // 240, which scrollTo then clamps.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(getChildAt(position).getLeft() + offset - getPaddingLeft());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the measured size from the specs; the width is kept as measured and only the
        // height may be replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataChanged) {
            removeAllViewsInLayout();
            int count = adapter != null ? adapter.getCount() : 0;
            for (int i = 0; i < count; i++) {
                // Each item's view is made anew with no view to reuse; a child without layout
                // params gets wrap-content width and match-parent height.
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
            dataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int available = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is honoured; otherwise the child takes its natural width, since the
            // row scrolls.
            int childWidthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                // A match-parent child under an exact height fills the space between the paddings;
                // otherwise it may be at most that tall.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, available),
                        lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            contentWidth += child.getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
        }
        // With an exact height the size from super stands; otherwise the row is as tall as its
        // tallest child plus padding, capped by an AT_MOST size.
        if (heightMode != MeasureSpec.EXACTLY) {
            int height = maxHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A data or size change can shrink maxOffset, so offset is clamped again before the
        // children are placed.
        offset = Math.max(0, Math.min(offset, maxOffset()));
        positionChildren();
    }

    private void positionChildren() {
        // Children start at the left padding minus offset, each dividerWidth after the one before;
        // padding 10, offset 30, widths 100 and divider 10 give lefts -20, 90, 200.
        int x = getPaddingLeft() - offset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
    }

    private int maxOffset() {
        // The width between the paddings is what shows; content 320 in 200 visible gives 120, and
        // content that fits gives 0.
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentWidth - visible);
    }

    private void scrollTo(int newOffset) {
        // Every path that changes offset clamps it here and moves the children directly, without a
        // new layout pass.
        newOffset = Math.max(0, Math.min(newOffset, maxOffset()));
        if (newOffset != offset) {
            offset = newOffset;
            positionChildren();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame takes the scroller's position and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, even those a child goes on to handle, so drags and taps
        // that start on a child are still tracked.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag has started the children get no more of the gesture.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event that reaches the view itself keeps the rest of the gesture coming
        // here.
        return true;
    }
}
