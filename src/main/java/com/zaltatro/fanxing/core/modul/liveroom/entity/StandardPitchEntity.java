package com.zaltatro.fanxing.core.modul.liveroom.entity;

/** One note of a song's reference pitch line: when it starts, how long it lasts (ms), its pitch. */
public class StandardPitchEntity {
    private long startTime;
    private long duration;
    private int pitch;

    public StandardPitchEntity(long startTime, long duration, int pitch) {
        this.startTime = startTime;
        this.duration = duration;
        this.pitch = pitch;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getPitch() {
        return pitch;
    }
}
