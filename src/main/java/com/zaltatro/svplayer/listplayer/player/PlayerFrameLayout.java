/*
 * Builds a frame holding a new player view and a new cover image, both stretched to the frame's
 * size, and hands them out through the getters. The two views are created once in the constructor
 * and never replaced.
 */
package com.zaltatro.svplayer.listplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.listplayer.cover.ResizeImageView;

/**
 * A player view with its cover on top, both filling the layout.
 */
public class PlayerFrameLayout extends FrameLayout implements IPlayerFrameLayout {

    private final SVPlayerView player;
    private final ResizeImageView cover;

    public PlayerFrameLayout(Context context) {
        // Delegates with null attributes, so both constructors build the same two children.
        this(context, null);
    }

    public PlayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new SVPlayerView(context);
        cover = new ResizeImageView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the player, so the frame draws the cover above the video.
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public SVPlayerView getPlayer() {
        return player;
    }

    @Override
    public ResizeImageView getCover() {
        return cover;
    }
}
