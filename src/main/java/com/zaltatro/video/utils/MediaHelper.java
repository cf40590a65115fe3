package com.zaltatro.video.utils;

import android.media.MediaPlayer;

/**
 * Holds the media player that a page uses; release frees it when the page's view goes away.
 */
public class MediaHelper {
    private MediaPlayer player;

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
