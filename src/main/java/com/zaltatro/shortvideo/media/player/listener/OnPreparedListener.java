package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * Called when the edit player is ready to play.
 */
public interface OnPreparedListener {

    void onPrepared(EditPlayer player);
}
