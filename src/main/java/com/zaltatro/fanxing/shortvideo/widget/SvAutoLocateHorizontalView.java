/*
 * Lays items out horizontally, each a fixed one-itemCount-th of the view's width, with side
 * padding that lets any item sit in the middle slot, so a scroll offset of pos * width centres
 * item pos. onLayout sets the padding and applies the first selection. onScrollStateChanged snaps
 * to the nearest item when scrolling stops and then selects it, and updateStates asks an adapter
 * that implements SvAutoLocateListener to mark each visible holder.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal picker: shows itemCount items at a time, keeps the selected item in the middle,
 * and after scrolling settles on the item nearest the middle.
 */
public class SvAutoLocateHorizontalView extends RecyclerView {

    /** Implemented by the adapter: it marks its item views selected or not. */
    public interface SvAutoLocateListener {
        View getFooterView();

        void updateSelectedState(boolean isSelected, int viewWidth, RecyclerView.ViewHolder viewHolder, int positionInAdapter);
    }

    public interface OnSelectedPositionChangedListener {
        void selectedPositionChanged(int pos);
    }

    private int itemCount = 5;
    private int initPos;
    /**
     * This stays -1 until the first layout that finds items, so no item is marked before then.
     */
    private int selectedPos = -1;
    private boolean initialized;
    private OnSelectedPositionChangedListener listener;

    public SvAutoLocateHorizontalView(Context context) {
        this(context, null);
    }

    public SvAutoLocateHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setClipToPadding(false);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int w = getItemWidth();
                // Every attached child, new or recycled, gets the item width, and the states are
                // refreshed so a recycled view does not keep another position's mark.
                if (w > 0 && view.getLayoutParams() != null && view.getLayoutParams().width != w) {
                    view.getLayoutParams().width = w;
                }
                updateStates();
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setInitPos(int initPos) {
        this.initPos = initPos;
    }

    public void setItemCount(int itemCount) {
        // Zero or negative counts become 1, which keeps getItemWidth from dividing by zero.
        this.itemCount = itemCount > 0 ? itemCount : 1;
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }

    /** Scrolls so that pos is in the middle, then selects it. */
    public void moveToPosition(int pos) {
        int w = getItemWidth();
        // Before the first layout the width is 0, so the position is kept as initPos for the first
        // layout that finds items.
        if (w <= 0) {
            initPos = pos;
            return;
        }
        // The selection is not set here; it follows from onScrollStateChanged once the scroll
        // stops.
        smoothScrollBy(pos * w - computeHorizontalScrollOffset(), 0);
    }

    private int getItemWidth() {
        return getWidth() / itemCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getItemWidth();
        if (w <= 0) {
            return;
        }
        // A width of 1080 with 5 items gives w = 216 and 432px of padding on each side, leaving
        // one slot in the middle.
        int side = (getWidth() - w) / 2;
        if (getPaddingLeft() != side || getPaddingRight() != side) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        }
        // This runs once per view. The initial position is placed at the left padding edge, the
        // middle slot, without notifying the listener. The state update is posted because the
        // scroll takes effect only on a later layout pass.
        if (!initialized && getAdapter() != null && getAdapter().getItemCount() > 0) {
            initialized = true;
            selectedPos = initPos;
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(initPos, 0);
            post(new Runnable() {
                @Override
                public void run() {
                    updateStates();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        int w = getItemWidth();
        if (state != SCROLL_STATE_IDLE || w <= 0 || getAdapter() == null) {
            return;
        }
        int offset = computeHorizontalScrollOffset();
        // The nearest item is the offset divided by the width, rounded and clamped to the
        // adapter's range: offset 500 with w = 216 gives 2.31, so item 2.
        int pos = Math.max(0, Math.min(getAdapter().getItemCount() - 1, Math.round((float) offset / w)));
        if (pos * w != offset) {
            // In that example the offset is 68 past item 2, so this scrolls by -68. That scroll
            // ends idle again, and the second pass finds the offset exact and selects the item.
            smoothScrollBy(pos * w - offset, 0);
            return;
        }
        // The listener hears only positions that have settled and changed.
        if (pos != selectedPos) {
            selectedPos = pos;
            updateStates();
            if (listener != null) {
                listener.selectedPositionChanged(pos);
            }
        }
    }

    private void updateStates() {
        // If the adapter does not implement the interface, no item is marked.
        if (!(getAdapter() instanceof SvAutoLocateListener)) {
            return;
        }
        SvAutoLocateListener adapter = (SvAutoLocateListener) getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewHolder holder = getChildViewHolder(child);
            int pos = holder.getAdapterPosition();
            adapter.updateSelectedState(pos == selectedPos, child.getWidth(), holder, pos);
        }
    }
}
