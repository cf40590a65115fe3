/*
 * Draws the record session's segments as consecutive bars across the width, each as wide as its
 * share of maxMls, over a translucent background. setSession, setMaxMls and setMinDuration each
 * trigger a redraw. onDraw also records where the last segment starts and ends, and the getters
 * read these back after drawing.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;

import java.util.List;

/**
 * Recording progress bar: one bar per recorded segment of the session, a white divider after
 * each segment and a mark at the minimum duration, all scaled to the maximum duration.
 */
public class RecordProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecordSession session;
    /**
     * The duration that fills the full width; the default is 15000, in the same unit as the
     * segment durations and minDuration.
     */
    private int maxMls = 15000;
    private long minDuration;
    private float lastSegmentStartX;
    private float lastDivX;

    public RecordProgressView(Context context) {
        super(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordSession getSession() {
        return session;
    }

    public void setSession(RecordSession session) {
        this.session = session;
        invalidate();
    }

    public int getMaxMls() {
        return maxMls;
    }

    public void setMaxMls(int maxMls) {
        this.maxMls = maxMls;
        invalidate();
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
        invalidate();
    }

    /** Left x of the last recorded segment, as drawn last. */
    public float getLastSegmentStartX() {
        return lastSegmentStartX;
    }

    /** Right x (the divider) of the last recorded segment, as drawn last. */
    public float getLastDivX() {
        return lastDivX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(0, 0, w, h, paint);
        // Both are reset on every draw, so with no segments both getters return 0.
        lastSegmentStartX = 0;
        lastDivX = 0;
        // A zero or negative maximum stops before any division, leaving only the background.
        if (maxMls <= 0) {
            return;
        }
        float x = 0;
        List<RecordFileSegment> segments = session != null ? session.getFileSegments() : null;
        if (segments != null) {
            for (RecordFileSegment segment : segments) {
                // A segment's width is its share of maxMls: with w = 300 and maxMls = 15000, a
                // 5000 segment spans 100px. Clamping to w keeps segments past the maximum at the
                // right edge.
                float end = Math.min(w, x + w * (float) segment.getDuration() / maxMls);
                paint.setColor(segment.isReversed() ? 0xFF33CCFF : 0xFFFFD600);
                canvas.drawRect(x, 0, end, h, paint);
                paint.setColor(Color.WHITE);
                // The 2px divider covers the segment's last pixels; a segment narrower than 2px is
                // drawn all white.
                canvas.drawRect(Math.max(x, end - 2), 0, end, h, paint);
                lastSegmentStartX = x;
                lastDivX = end;
                x = end;
            }
        }
        // The mark is drawn only strictly inside the bar: minDuration 3000 with maxMls 15000 on w
        // = 300 puts a 2px line centred at x = 60.
        if (minDuration > 0 && minDuration < maxMls) {
            float minX = w * (float) minDuration / maxMls;
            paint.setColor(Color.WHITE);
            canvas.drawRect(minX - 1, 0, minX + 1, h, paint);
        }
    }
}
