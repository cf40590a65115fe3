package com.zaltatro.video.route.module.shortvideo.audio;

/**
 * Told the play position of the song player while it plays.
 */
public interface ProgressListener {

    void onProgress(long position);
}
