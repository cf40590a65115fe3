package com.zaltatro.svplayer.listplayer.player;

import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.listplayer.cover.ResizeImageView;

/**
 * A layout holding a player view and the cover shown over it.
 */
public interface IPlayerFrameLayout {

    SVPlayerView getPlayer();

    ResizeImageView getCover();
}
