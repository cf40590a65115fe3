/*
 * Makes a player loop by wrapping an optional outside listener. On completion it seeks the player
 * back to 0, starts it again, then hands the event on. Every other callback is only forwarded, and
 * does nothing while no outside listener is set. Each event goes to whichever outside listener is
 * set when the event arrives, so it can be swapped at any time.
 */
package com.zaltatro.svplayer.listener;

import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;

/**
 * Plays the video again from the start each time it completes, and passes every event on to the
 * outside listener when one is set.
 */
public class SimpleLoopPlayerListener implements IMediaPlayerListener {

    /**
     * Null until set, and may be set back to null; every callback checks it before forwarding.
     */
    private IMediaPlayerListener outSideListener;

    public void setOutSideListener(IMediaPlayerListener listener) {
        this.outSideListener = listener;
    }

    @Override
    public void onPrepared(IVideoPlayer player) {
        if (outSideListener != null) {
            outSideListener.onPrepared(player);
        }
    }

    @Override
    public void onSeekComplete(IVideoPlayer player) {
        if (outSideListener != null) {
            outSideListener.onSeekComplete(player);
        }
    }

    @Override
    public void onCompletion(IVideoPlayer player) {
        // The seek comes before the start so playback begins again from position 0. The restart is
        // requested before the outside listener hears of the completion.
        player.seekTo(0);
        player.startPlay();
        if (outSideListener != null) {
            outSideListener.onCompletion(player);
        }
    }

    @Override
    public void onStopped(IVideoPlayer player) {
        if (outSideListener != null) {
            outSideListener.onStopped(player);
        }
    }

    @Override
    public void onBufferingStart(IVideoPlayer player, int mediaType, int bufferType) {
        if (outSideListener != null) {
            outSideListener.onBufferingStart(player, mediaType, bufferType);
        }
    }

    @Override
    public void onBufferingUpdate(IVideoPlayer player, int percent) {
        if (outSideListener != null) {
            outSideListener.onBufferingUpdate(player, percent);
        }
    }

    @Override
    public void onBufferingEnd(IVideoPlayer player, int mediaType) {
        if (outSideListener != null) {
            outSideListener.onBufferingEnd(player, mediaType);
        }
    }

    /** Handled only when the outside listener handles it. */
    @Override
    public boolean onError(IVideoPlayer player, int what, int extra) {
        // The outside listener's answer is returned as it is. No restart is tried on an error, so
        // a failed video does not loop.
        return outSideListener != null && outSideListener.onError(player, what, extra);
    }

    @Override
    public void onInfo(IVideoPlayer player, int what, int extra) {
        if (outSideListener != null) {
            outSideListener.onInfo(player, what, extra);
        }
    }

    @Override
    public void onFirstFrameDemux(IVideoPlayer player) {
        if (outSideListener != null) {
            outSideListener.onFirstFrameDemux(player);
        }
    }

    @Override
    public void onFirstFrameRender(IVideoPlayer player) {
        if (outSideListener != null) {
            outSideListener.onFirstFrameRender(player);
        }
    }
}
