package com.zaltatro.shortvideo.media.player.listener;

import android.graphics.SurfaceTexture;

/**
 * Called each time the player's surface texture gets a new frame.
 */
public interface OnSurfaceTextureUpdatedListener {

    void onSurfaceTextureUpdated(SurfaceTexture surface);
}
