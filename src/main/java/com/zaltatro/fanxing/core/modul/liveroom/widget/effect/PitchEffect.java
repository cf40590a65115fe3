package com.zaltatro.fanxing.core.modul.liveroom.widget.effect;

import android.graphics.Canvas;

/** A short animation drawn over the pitch line, timed by the line's own clock (ms). */
public abstract class PitchEffect {
    protected long startTime;
    protected long duration;
    private boolean finished;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Draws the effect as it is at timeStamp; past its duration it is finished. */
    public void draw(Canvas canvas, long timeStamp) {
        float progress = duration <= 0 ? 1f : (timeStamp - startTime) / (float) duration;
        if (progress >= 1f) {
            finished = true;
            return;
        }
        onDraw(canvas, Math.max(0f, progress));
    }

    /** Draws the effect at progress 0..1. */
    protected abstract void onDraw(Canvas canvas, float progress);
}
