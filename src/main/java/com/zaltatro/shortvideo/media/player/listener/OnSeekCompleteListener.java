package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * Called when a seek of the edit player has finished.
 */
public interface OnSeekCompleteListener {

    void onSeekComplete(EditPlayer player);
}
