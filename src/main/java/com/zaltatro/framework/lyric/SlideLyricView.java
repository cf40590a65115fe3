/*
 * Lets the user drag the lyric drawn by LyricView and turns the drag into a seek time. A press
 * records the start point, and each move redraws the lyric shifted by the finger's offset. On
 * release, the offset is rounded to whole rows and counted back from the current row index. The
 * begin time of that row, capped at the song length, goes to the listener. A drag of less than
 * half a row reports the current playback position instead.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A lyric the user can drag up and down; on release the listener is told the begin time of the
 * row then in the middle, to seek to it.
 */
public class SlideLyricView extends LyricView {

    /**
     * Callbacks of one drag. getPosition and getDuration are read only at release, to pick the
     * time passed to onSlidingStop.
     */
    public interface SlidingListener {
        void onSlidingStart();

        void onSlidingStop(long currentTime);

        /** The playback position, in ms. */
        long getPosition();

        /** The length of the song, in ms. */
        long getDuration();
    }

    private SlidingListener slidingListener;
    /**
     * Y of the press, so that each move measures its offset from the same point.
     */
    private float downY;
    /**
     * Vertical distance from the press to the finger in px; positive when dragging down.
     */
    private float slideOffset;
    /**
     * While true, showLyric draws the lyric shifted by slideOffset.
     */
    private boolean sliding;

    public SlideLyricView(Context context) {
        this(context, null);
    }

    public SlideLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlidingListener(SlidingListener listener) {
        slidingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read once, so the null check and the row lookups below see the same data; without a
        // lyric, touches go to the plain View handling.
        LyricData data = lyricData;
        if (data == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                slideOffset = 0;
                sliding = true;
                if (slidingListener != null) {
                    slidingListener.onSlidingStart();
                }
                // Returning true on the press is what makes the view receive the moves and the
                // release that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                slideOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                // Rounds the drag to whole rows: with a row height of 40, a drag of 90 px gives
                // round(2.25) = 2, so row index − 2 (an earlier row), while 19 px gives 0 and no
                // row change.
                int rows = Math.round(slideOffset / rowHeight);
                slideOffset = 0;
                if (slidingListener != null) {
                    long time = slidingListener.getPosition();
                    if (rows != 0) {
                        // Clamped to the first and last row, so a long drag stops at either end of
                        // the lyric.
                        int row = Math.max(0, Math.min(data.getWords().length - 1, data.getRowIndex() - rows));
                        time = Math.min(data.getRowBeginTime()[row], slidingListener.getDuration());
                    }
                    slidingListener.onSlidingStop(time);
                }
                resetRowIndex();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void showLyric(Canvas canvas) {
        if (!sliding) {
            super.showLyric(canvas);
            return;
        }
        // save and restore keep the translation to this one draw, so later drawing on the canvas
        // is not shifted.
        canvas.save();
        canvas.translate(0, slideOffset);
        super.showLyric(canvas);
        canvas.restore();
    }
}
