package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A column of up to {@link #getShowItemCount()} comment rows taken from an adapter. While both
 * flipping and auto scroll are on, it moves one row up every {@link #FLIP_INTERVAL_MS}; when the
 * last comment comes into view the listener is asked for more. In infinite mode the rows wrap
 * around to the first comment, otherwise scrolling stops at the last one.
 */
public class CommentFlipper extends LinearLayout {

    private static final int SHOW_ITEM_COUNT = 3;
    private static final long FLIP_INTERVAL_MS = 2000;

    public interface FlipStateListener {
        void onFlipToEnd();
    }

    private BaseAdapter adapter;
    private FlipStateListener flipStateListener;
    private boolean infiniteMode;
    private boolean flipping;
    private boolean autoScroll;
    /** Adapter position of the top row (grows past the count in infinite mode). */
    private int firstPosition;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    private final Runnable flipTask = new Runnable() {
        @Override
        public void run() {
            flipOnce();
            scheduleFlip();
        }
    };

    public CommentFlipper(Context context) {
        this(context, null);
    }

    public CommentFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        resetItems();
        layoutItems();
    }

    public void setFlipStateListener(FlipStateListener listener) {
        this.flipStateListener = listener;
    }

    public void setIsInfinitMode(boolean infinite) {
        this.infiniteMode = infinite;
    }

    public int getShowItemCount() {
        return SHOW_ITEM_COUNT;
    }

    /** Scrolls so that the item at position is the lowest visible row, if it is below the rows. */
    public void showItem(int position) {
        if (position >= firstPosition + SHOW_ITEM_COUNT) {
            firstPosition = position - SHOW_ITEM_COUNT + 1;
        } else if (position < firstPosition) {
            firstPosition = Math.max(0, position);
        }
        layoutItems();
    }

    /** Back to the first comment, with no rows until the next {@link #layoutItems()}. */
    public void resetItems() {
        firstPosition = 0;
        removeAllViews();
    }

    /** Rebuilds the rows from the adapter at the current position. */
    public void layoutItems() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        if (!infiniteMode && firstPosition > Math.max(0, count - SHOW_ITEM_COUNT)) {
            firstPosition = Math.max(0, count - SHOW_ITEM_COUNT);
        }
        int rows = Math.min(SHOW_ITEM_COUNT, count);
        for (int i = 0; i < rows; i++) {
            int position = (firstPosition + i) % count;
            addView(adapter.getView(position, null, this));
        }
    }

    public void startFlip() {
        flipping = true;
        scheduleFlip();
    }

    public void stopFlip() {
        flipping = false;
        removeCallbacks(flipTask);
    }

    public void startAutoScroll() {
        autoScroll = true;
        scheduleFlip();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(flipTask);
    }

    private void scheduleFlip() {
        removeCallbacks(flipTask);
        if (flipping && autoScroll) {
            postDelayed(flipTask, FLIP_INTERVAL_MS);
        }
    }

    private void flipOnce() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= SHOW_ITEM_COUNT) {
            return;
        }
        if (!infiniteMode && firstPosition + SHOW_ITEM_COUNT >= count) {
            return;
        }
        firstPosition = infiniteMode ? (firstPosition + 1) % count : firstPosition + 1;
        layoutItems();
        if (firstPosition + SHOW_ITEM_COUNT == count && flipStateListener != null) {
            flipStateListener.onFlipToEnd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(flipTask);
    }
}
