package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;

/**
 * Background music side of the record control; the music panel is handed this control.
 */
public interface RecordMusicControl extends FrameStateRestorer {

    void selectMusic();

    void clearMusic();

    void openMusicCut();

    void closeMusicCut();

    void setAccompaniment(boolean open);

    void onDJAudioStateChanged(boolean addState);
}
