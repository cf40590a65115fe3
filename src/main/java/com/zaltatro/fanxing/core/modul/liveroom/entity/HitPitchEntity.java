package com.zaltatro.fanxing.core.modul.liveroom.entity;

/**
 * A stretch where the singer hit the reference pitch: a pitch bar that starts at startTime,
 * grows in duration while the hit lasts, and counts how long the hit has run since the last
 * star effect.
 */
public class HitPitchEntity extends StandardPitchEntity {
    private long duration;
    private long hitContinueTime;

    public HitPitchEntity(long startTime, long hitContinueTime, int pitch) {
        super(startTime, 0, pitch);
        this.hitContinueTime = hitContinueTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getHitContinueTime() {
        return hitContinueTime;
    }

    public void setHitContinueTime(long hitContinueTime) {
        this.hitContinueTime = hitContinueTime;
    }
}
