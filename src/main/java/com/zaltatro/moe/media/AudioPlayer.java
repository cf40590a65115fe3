package com.zaltatro.moe.media;

import com.zaltatro.framework.media.SingMediaPlayer;

/**
 * The player of recordings: a SingMediaPlayer whose listeners get it as an AudioPlayer.
 */
public class AudioPlayer extends SingMediaPlayer<AudioPlayer> {

    /**
     * Called once before the first player is built. The platform player behind it needs no
     * process-wide setup, so there is nothing to do.
     */
    public static void init() {
    }
}
