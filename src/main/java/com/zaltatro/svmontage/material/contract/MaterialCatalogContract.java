package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.svmontage.material.presenter.MaterialEventListener;

/**
 * 描述: 素材分类页
 */

public interface MaterialCatalogContract {
    /**
     * The presenter pushes the current audio, the play position and the play state into this view.
     */
    interface MaterialCatalogView extends ContextFrame<FrameStateRestorer> {
        void showAudio(AudioEntity audioEntity);

        void showPlayPosition(long position);

        void showPlayState(int state, int position);

    }

    /**
     * Holds the audio playback state. getPlayDuration and isPlaying expose it to callers outside the
     * view.
     */
    interface Presenter extends MaterialEventListener {
        void releaseAudio();

        void seekAudio(int position);

        void togglePlay();

        void showAudio();

        boolean isPlaying();

        long getPlayDuration();
    }
}
