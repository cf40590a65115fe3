package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * Called on a playback error; returns true when the error was handled.
 */
public interface OnErrorListener {

    boolean onError(EditPlayer player, int what, int extra);
}
