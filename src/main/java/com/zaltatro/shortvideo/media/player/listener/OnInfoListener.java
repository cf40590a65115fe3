package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * Called with an info code from the edit player; returns true when it was handled.
 */
public interface OnInfoListener {

    boolean onInfo(EditPlayer player, int what, int extra);
}
