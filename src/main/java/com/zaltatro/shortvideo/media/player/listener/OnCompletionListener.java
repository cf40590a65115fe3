package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * Called when the edit player reaches the end of its media.
 */
public interface OnCompletionListener {

    void onCompletion(EditPlayer player);
}
