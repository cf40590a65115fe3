package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

/**
 * Lyric board side of the record control.
 */
public interface RecordLyricControl {

    void setLyricShown(boolean shown);

    boolean isLyricShown();

    boolean isPreviewingSong();

    long getPlayPosition();

    boolean isMainThread();

    boolean isAudioPlaying();
}
