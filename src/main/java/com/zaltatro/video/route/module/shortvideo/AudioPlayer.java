package com.zaltatro.video.route.module.shortvideo;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * The short-video module's shared song player, registered as "SVMediaPlayerHelper".
 */
public interface AudioPlayer {

    /** Replaces the listener that was set before. */
    void setPlaybackListener(PlaybackListener listener);

    void play(AudioEntity audio, boolean loop);

    void pause();

    void resume();

    void seekTo(int position);

    boolean isPlaying();

    boolean isPaused();

    int getCurrentPosition();

    void release();

    /** Told the play position as the song plays. */
    interface PlaybackListener {
        void onProgress(long playPoint);
    }
}
