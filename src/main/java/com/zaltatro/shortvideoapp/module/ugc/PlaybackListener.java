package com.zaltatro.shortvideoapp.module.ugc;

/**
 * Told the play progress as a player plays.
 */
public interface PlaybackListener {

    void onProgress(float progress);
}
