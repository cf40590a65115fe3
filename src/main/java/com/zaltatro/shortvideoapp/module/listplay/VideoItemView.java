package com.zaltatro.shortvideoapp.module.listplay;

import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * A video cell of a list: the player view with its cover, loading view and play button.
 */
public interface VideoItemView {

    SVPlayerView getVideoView();

    /** Shows the player instead of the cover. */
    void showVideo(boolean isLastPlay);

    /** Shows the cover instead of the player. */
    void showCover();

    void setLastPlay(boolean lastPlay);

    void showLoading();

    /** Loading is over and the video plays: the stop button shows. */
    void showStopIcon();

    /** Playback is paused: the play button shows. */
    void showPlayIcon();

    void startMarquee();

    void stopMarquee();

    int getContainerWidth();

    int getContainerHeight();
}
