/*
 * Extends the media source description with real duration, index and speed, and gives a typed copy
 * through duplicate, which clone also returns.
 */
package com.zaltatro.shortvideoapp.module.videoedit.entity;

import com.zaltatro.shortvideo.media.common.SourceInfo;

public class VideoEditSourceInfo extends SourceInfo implements Cloneable {
    public long sourceDuration = 0;//真实时长
    public int index = 0;//索引
    public float scale;//倍速

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * Builds the copy through super.clone(); on CloneNotSupportedException it prints the trace and
     * returns null, so callers must be ready for null.
     */
    public VideoEditSourceInfo duplicate() {
        VideoEditSourceInfo sourceInfo = null;
        try {
            sourceInfo = (VideoEditSourceInfo) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return sourceInfo;
    }

    @Override
    public String toString() {
        return "VideoEditSourceInfo{" +
                "sourceDuration=" + sourceDuration +
                ", mIndex=" + index +
                ", mVideoPath='" + mSourcePath + '\'' +
                ", mStartTimeS=" + mStartTimeS +
                ", mDurationS=" + mDurationS +
                ", mTransitionDurationS=" + mTransitionDurationS +
                ", mTransitionType=" + mTransitionType +
                '}';
    }
}
