/*
 * Turns touches on the base lyric view into tap, long-press and drag events. A GestureDetector
 * receives every touch event. Taps and long presses map the touch y to a row and report that row's
 * index. Scrolls move mScrollOffset within a clamped range, and a fling hands the offset to an
 * OverScroller that computeScroll steps each frame. mSliding and mFlinging are the shared state:
 * sliding starts on the first accepted scroll, and finishSliding ends it, either when the finger
 * lifts or, after a fling, only once the scroller stops.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

import com.zaltatro.framework.lyric3.cell.CellView;

/**
 * A BaseLyricView that the user can tap, long-press, drag and fling. While dragged it stops
 * following the playback and reports the time of the row at the start offset.
 */
public class EventLyricView extends BaseLyricView {

    public interface OnKtvLyricClickListener {
        void onClick(int index);

        void onLongClick(int index);
    }

    public interface OnKtvLyricSlidingListener {
        void onSlidingStart();

        /**
         * time: begin time of the row now at the start offset.
         */
        void onSlidingMove(long time);

        /**
         * changed: the row at the start offset is not the sung one.
         */
        void onSlidingStop(long time, boolean changed);
    }

    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;
    private OnKtvLyricClickListener mClickListener;
    private OnKtvLyricSlidingListener mSlidingListener;
    /**
     * True from the first accepted scroll until finishSliding, including while a fling runs;
     * isTouching hands it to the base view.
     */
    private boolean mSliding;
    /**
     * True while the OverScroller drives the offset; it keeps onTouchEvent from ending the slide
     * on the lift, so computeScroll ends it when the fling stops.
     */
    private boolean mFlinging;
    private boolean mCanFling = true;
    /**
     * Extra px the offset may pass above the top (as a negative offset) and beyond getMaxScroll at
     * the bottom; both are 0 until set, so the range starts as 0..getMaxScroll.
     */
    private int mTopScrollRange;
    private int mBottomScrollRange;
    /**
     * Posted by sendAndLockScroll; clears the pause flag and redraws.
     */
    private final Runnable mUnlockScroll = new Runnable() {
        @Override
        public void run() {
            mAutoScrollPaused = false;
            invalidateSafe();
        }
    };

    public EventLyricView(Context context) {
        this(context, null);
    }

    public EventLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling, so the finger takes over the offset where the
                // scroller left it; returning true makes onTouchEvent claim the down, so the view
                // keeps getting the rest of the gesture.
                mScroller.forceFinished(true);
                mFlinging = false;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapped();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                CellView cell = getCellViewAt(e.getY());
                if (cell != null && mClickListener != null) {
                    mClickListener.onLongClick(cell.getIndex());
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A subclass can refuse drags here; false leaves the event to super.onTouchEvent.
                if (!canSlide()) {
                    return false;
                }
                // Only the first accepted scroll of a drag reports the start.
                if (!mSliding) {
                    mSliding = true;
                    onSlidingStarted();
                }
                // distanceY is the previous y minus the new one, so moving the finger up raises
                // the offset; e.g. offset 120 and a 30 px upward move gives 150, which is then
                // clamped.
                mScrollOffset = clampScroll(mScrollOffset + distanceY);
                onSlidingMoved(getTimeAtStartOffset());
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings count only after a drag has started and while mCanFling holds; otherwise
                // false is returned and the lift ends any slide in onTouchEvent.
                if (!mSliding || !mCanFling) {
                    return false;
                }
                mFlinging = true;
                // velocityY is negated for the same sign flip as in onScroll: a downward swipe
                // lowers the offset. x stays at 0, and the bounds match those of clampScroll.
                mScroller.fling(0, (int) mScrollOffset, 0, (int) -velocityY, 0, 0,
                        (int) -mTopScrollRange, (int) (getMaxScroll() + mBottomScrollRange));
                // Starts the frame loop: the redraw calls computeScroll, which reposts until the
                // scroller is done.
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setOnKtvLyricClickListener(OnKtvLyricClickListener listener) {
        mClickListener = listener;
    }

    public void setOnKtvLyricSlidingListener(OnKtvLyricSlidingListener listener) {
        mSlidingListener = listener;
    }

    /**
     * How far, in px, the drag may go above the first row and below the last.
     */
    public void setTopAndBottomScrollRange(int top, int bottom) {
        mTopScrollRange = top;
        mBottomScrollRange = bottom;
    }

    public void setCanFling(boolean canFling) {
        mCanFling = canFling;
    }

    /**
     * Whether playback keeps redrawing the lyric while it is dragged.
     */
    public void setNeedRenderInTouch(boolean needRenderInTouch) {
        mNeedRenderInTouch = needRenderInTouch;
    }

    /**
     * Holds the lyric where it is for delay ms, then lets it follow the playback again.
     */
    public void sendAndLockScroll(long delay) {
        // Removing the pending unlock first makes repeated calls restart the delay; e.g. calls at
        // 0 and 1000 ms with delay 3000 unlock at 4000 ms, not 3000.
        removeCallbacks(mUnlockScroll);
        mAutoScrollPaused = true;
        postDelayed(mUnlockScroll, delay);
    }

    /**
     * Whether the user may drag the lyric.
     */
    protected boolean canSlide() {
        return true;
    }

    @Override
    protected boolean isTouching() {
        return mSliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see each event first, so an onFling fired by this UP has already set
        // mFlinging before the check below.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A lift or cancel ends the drag here, unless a fling started on this same UP; then
        // computeScroll ends it when the scroller finishes.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSliding && !mFlinging) {
            finishSliding();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Only flings are stepped here; drag offsets come straight from onScroll.
        if (!mFlinging) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            // The scroller's y is clamped again, so the offset stays within the current range.
            mScrollOffset = clampScroll(mScroller.getCurrY());
            onSlidingMoved(getTimeAtStartOffset());
            postInvalidateOnAnimation();
        } else {
            // The scroller has stopped, so the slide ends the same way as a lift without a fling.
            mFlinging = false;
            finishSliding();
        }
    }

    private void finishSliding() {
        mSliding = false;
        long time = getTimeAtStartOffset();
        CellView cell = getCellViewAtPosition(mScrollOffset);
        // changed is false when there is no row or no lyric data; otherwise it is true when the
        // row under the start offset differs from mLyricData's row index, e.g. a drag to row 7
        // while row 5 is sung.
        boolean changed = cell != null && mLyricData != null && cell.getIndex() != mLyricData.getRowIndex();
        onSlidingStopped(time, changed);
        invalidateSafe();
    }

    /**
     * These hooks may be overridden by a subclass; by default they only forward to the sliding
     * listener, if one is set.
     */
    protected void onSlidingStarted() {
        if (mSlidingListener != null) {
            mSlidingListener.onSlidingStart();
        }
    }

    protected void onSlidingMoved(long time) {
        if (mSlidingListener != null) {
            mSlidingListener.onSlidingMove(time);
        }
    }

    protected void onSlidingStopped(long time, boolean changed) {
        if (mSlidingListener != null) {
            mSlidingListener.onSlidingStop(time, changed);
        }
    }

    protected void onTap(MotionEvent e) {
        CellView cell = getCellViewAt(e.getY());
        if (cell != null && mClickListener != null) {
            mClickListener.onClick(cell.getIndex());
        }
    }

    /**
     * Empty hook for subclasses; a double tap has no default effect.
     */
    protected void onDoubleTapped() {
    }

    /**
     * Begin time of the row at the start offset; 0 without a lyric.
     */
    protected long getTimeAtStartOffset() {
        // mScrollOffset is used as the content position at the start offset, as in finishSliding.
        CellView cell = getCellViewAtPosition(mScrollOffset);
        return cell == null ? 0 : cell.getCellBeginTime();
    }

    private CellView getCellViewAt(float y) {
        // Converts a view y to a content position: y is measured from the start offset, then
        // shifted by the scroll; e.g. y 400, start offset 300 and scroll 1000 give 1100.
        return getCellViewAtPosition(y - mStartOffset + mScrollOffset);
    }

    /**
     * The cell at a content position, the margin after a cell counting as its own; the first or
     * last cell beyond the ends.
     */
    private CellView getCellViewAtPosition(float position) {
        int count = getCellViewCount();
        if (count == 0) {
            return null;
        }
        // Cells are scanned by index, and the first whose end plus margin lies beyond the position
        // is returned; e.g. with cell 0 ending at 80, cell 1 at 200 and a margin of 20, position
        // 90 gives cell 0 and 150 gives cell 1.
        for (int i = 0; i < count; i++) {
            CellView cell = getCellViewByIndex(i);
            if (position < cell.getEndPosition() + mCellMargin) {
                return cell;
            }
        }
        return getCellViewByIndex(count - 1);
    }

    private float clampScroll(float scroll) {
        // e.g. top 50, max scroll 2000 and bottom 100 allow -50..2100, so 2300 becomes 2100 and
        // -80 becomes -50.
        return Math.max(-mTopScrollRange, Math.min(getMaxScroll() + mBottomScrollRange, scroll));
    }
}
