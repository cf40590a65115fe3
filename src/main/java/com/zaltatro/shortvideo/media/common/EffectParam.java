package com.zaltatro.shortvideo.media.common;

/**
 * A time effect (or an audio effect) applied to the part of a video from mStartTime to mEndTime
 * (ms). Plain data that the session keeps and the transcoder reads.
 */
public class EffectParam {
    private int mEffectType;
    private int mStartTime;
    private int mEndTime;
    private int mIndex;
    private boolean reverbMode;

    public EffectParam(int effectType, int startTime, int endTime) {
        this.mEffectType = effectType;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public int getmEffectType() {
        return mEffectType;
    }

    public int getmStartTime() {
        return mStartTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(int endTime) {
        this.mEndTime = endTime;
    }

    public void setmIndex(int index) {
        this.mIndex = index;
    }

    public boolean isReverbMode() {
        return reverbMode;
    }

    public void setReverbMode(boolean reverbMode) {
        this.reverbMode = reverbMode;
    }
}
