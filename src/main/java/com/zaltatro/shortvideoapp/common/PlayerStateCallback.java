package com.zaltatro.shortvideoapp.common;

/**
 * The player's state changes as {@link SVBasePlayerViewDelegate} hands them on, always on the
 * main thread.
 */
public interface PlayerStateCallback {

    void onPrepared();

    void onSurfaceReady();

    void onSurfaceDestroyed();

    void onSeekComplete();

    void onPlaybackCompleted();

    void onPlayError(int what, int extra);
}
