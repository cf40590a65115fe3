package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Notes that rise from the spinning album while the video's music plays: a new note starts
 * every so often, drifts up and to the side and fades out.
 */
public class AlbumMusicalNoteView extends View {

    private static final long NOTE_INTERVAL_MS = 700;
    private static final long NOTE_LIFE_MS = 2100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Start times of the notes on screen. */
    private final List<Long> notes = new ArrayList<>();
    private boolean running;
    private long lastNoteAt;

    public AlbumMusicalNoteView(Context context) {
        this(context, null);
    }

    public AlbumMusicalNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void startNotes() {
        if (!running) {
            running = true;
            lastNoteAt = 0;
            postInvalidateOnAnimation();
        }
    }

    /** No new notes start; those on screen finish their way. */
    public void stopNotes() {
        running = false;
    }

    public void clearNotes() {
        notes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (running && now - lastNoteAt >= NOTE_INTERVAL_MS) {
            notes.add(now);
            lastNoteAt = now;
        }
        float w = getWidth();
        float h = getHeight();
        float r = Math.max(2f, Math.min(w, h) / 10f);
        for (Iterator<Long> it = notes.iterator(); it.hasNext(); ) {
            float t = (now - it.next()) / (float) NOTE_LIFE_MS;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            paint.setAlpha((int) (255 * (1f - t)));
            float x = w - r - t * (w - 2 * r);
            float y = h - r - t * (h - 2 * r);
            canvas.drawCircle(x, y, r, paint);
            canvas.drawLine(x + r, y, x + r, y - 3 * r, paint);
        }
        if (running || !notes.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
