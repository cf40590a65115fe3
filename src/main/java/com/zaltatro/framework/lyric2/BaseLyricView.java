package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.EventLyricView;

import java.util.Locale;

/**
 * A scrolling lyric the user can drag to pick a time. After a drag the lyric stays where it was
 * left for the scroll time notice delay, then rolls back to the sung row. With the hover open, a
 * line with the picked time marks the row at the start offset while the lyric is held.
 */
public class BaseLyricView extends EventLyricView {

    public interface OnNewLyricSlidingListener {
        void onSlidingStart();

        /**
         * time: begin time of the row now at the start offset.
         */
        void onSlidingMove(long time);

        void onSlidingStop(long time);

        /**
         * The lyric went back to following the playback.
         */
        void onAutoRollBack();

        /**
         * Handed at the start of a drag: calling it seeks to the picked time.
         */
        void onClickSeekToListener(OnClickSeekToListener onClickSeekToListener);

        /**
         * The delay after a drag ran out.
         */
        void scrollTimeOut();
    }

    public interface OnClickSeekToListener {
        void onClickSeekTo();
    }

    private OnNewLyricSlidingListener mNewSlidingListener;
    private int mScrollTimeNoticeDelay = 2000;
    private boolean mOpenHover;
    private final Paint mHoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mRollBack = new Runnable() {
        @Override
        public void run() {
            mAutoScrollPaused = false;
            invalidateSafe();
            if (mNewSlidingListener != null) {
                mNewSlidingListener.scrollTimeOut();
                mNewSlidingListener.onAutoRollBack();
            }
        }
    };

    private final OnClickSeekToListener mSeekTo = new OnClickSeekToListener() {
        @Override
        public void onClickSeekTo() {
            long time = getCenterTime();
            removeCallbacks(mRollBack);
            if (mNewSlidingListener != null) {
                mNewSlidingListener.onSlidingStop(time);
            }
            mRollBack.run();
        }
    };

    public BaseLyricView(Context context) {
        this(context, null);
    }

    public BaseLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlidingListener(OnNewLyricSlidingListener listener) {
        mNewSlidingListener = listener;
    }

    /**
     * How long, in ms, the lyric stays where a drag left it.
     */
    public void setScrollTimeNoticeDelay(int delay) {
        mScrollTimeNoticeDelay = delay;
    }

    public void setIsOpenHover(boolean openHover) {
        mOpenHover = openHover;
        invalidateSafe();
    }

    /**
     * Begin time of the row at the start offset.
     */
    public long getCenterTime() {
        return getTimeAtStartOffset();
    }

    /**
     * Starts the delay before the roll back over again.
     */
    public void reSendScrollMsg() {
        removeCallbacks(mRollBack);
        mAutoScrollPaused = true;
        postDelayed(mRollBack, mScrollTimeNoticeDelay);
    }

    @Override
    protected void onSlidingStarted() {
        removeCallbacks(mRollBack);
        mAutoScrollPaused = true;
        if (mNewSlidingListener != null) {
            mNewSlidingListener.onSlidingStart();
            mNewSlidingListener.onClickSeekToListener(mSeekTo);
        }
    }

    @Override
    protected void onSlidingMoved(long time) {
        if (mNewSlidingListener != null) {
            mNewSlidingListener.onSlidingMove(time);
        }
    }

    @Override
    protected void onSlidingStopped(long time, boolean changed) {
        if (mNewSlidingListener != null) {
            mNewSlidingListener.onSlidingStop(time);
        }
        reSendScrollMsg();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOpenHover && mAutoScrollPaused && mLyricData != null) {
            mHoverPaint.setColor(mPlayFrontColor);
            mHoverPaint.setTextSize(mTextSize * 0.7f);
            float y = mStartOffset + getLineHeight() / 2;
            long seconds = getCenterTime() / 1000;
            String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
            float textWidth = mHoverPaint.measureText(time);
            float right = getWidth() - getPaddingRight();
            canvas.drawLine(getPaddingLeft(), y, right - textWidth - 8, y, mHoverPaint);
            canvas.drawText(time, right - textWidth, y - (mHoverPaint.ascent() + mHoverPaint.descent()) / 2, mHoverPaint);
        }
    }
}
