package com.zaltatro.svplayer.api;

import com.zaltatro.svplayer.IVideoPlayer;

/**
 * Player events. Buffering media type 1 is video. Error codes: 1 the source could not be opened
 * or the player failed, 3 the server could not be reached, 4 reading the stream failed, 10 the
 * source does not exist, 20 hardware decoding failed (reopen with software decoding). Info types
 * 2 and 3 mark the start and end of buffering.
 */
public interface IMediaPlayerListener {

    void onPrepared(IVideoPlayer player);

    void onSeekComplete(IVideoPlayer player);

    void onCompletion(IVideoPlayer player);

    void onStopped(IVideoPlayer player);

    void onBufferingStart(IVideoPlayer player, int mediaType, int bufferType);

    void onBufferingUpdate(IVideoPlayer player, int percent);

    void onBufferingEnd(IVideoPlayer player, int mediaType);

    /** Returns true when the error is handled. */
    boolean onError(IVideoPlayer player, int what, int extra);

    void onInfo(IVideoPlayer player, int what, int extra);

    void onFirstFrameDemux(IVideoPlayer player);

    void onFirstFrameRender(IVideoPlayer player);
}
