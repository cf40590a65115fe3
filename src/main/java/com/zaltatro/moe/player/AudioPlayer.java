package com.zaltatro.moe.player;

import com.zaltatro.moe.community.player.RecordPlayManager2;

/**
 * The shared recording player, as the record lists see it.
 */
public class AudioPlayer {

    /**
     * Stops the recording that the shared player plays and frees the player, telling its
     * listeners, so that a list that loads anew shows nothing playing.
     */
    public static void reset() {
        RecordPlayManager2.getInstance().stopPlayback();
    }
}
