package com.zaltatro.shortvideo.media.common;

/**
 * One source clip of a merge: its file, its section in seconds and the transition into the
 * next clip.
 */
public class SourceInfo {
    /** 0 for a video, 1 for a picture. */
    public int meidaType = 0;
    public String mSourcePath;
    public float mStartTimeS = 0f;
    public float mDurationS = 0f;
    public float mTransitionDurationS = 0f;
    public int mTransitionType = 0;

    @Override
    public String toString() {
        return "SourceInfo{" +
                "meidaType=" + meidaType +
                ", mSourcePath='" + mSourcePath + '\'' +
                ", mStartTimeS=" + mStartTimeS +
                ", mDurationS=" + mDurationS +
                ", mTransitionDurationS=" + mTransitionDurationS +
                ", mTransitionType=" + mTransitionType +
                '}';
    }
}
