package com.zaltatro.svplayer;

import android.content.Context;

import com.zaltatro.svplayer.api.IMediaPlayerListener;

/**
 * A video player as the listeners see it. Play states: 0 idle, 1 source set, 2 preparing,
 * 3 prepared, 4 paused, 5 playing, 6 completed.
 */
public interface IVideoPlayer {

    void setDataSource(Context context, DataSource dataSource);

    void prepareAsync();

    void startPlay();

    void pausePlay();

    void stopPlay();

    void seekTo(int positionMs);

    boolean isPlaying();

    int getPlayState();

    long getPlayPositionMs();

    long getPlayDurationMs();

    int getVideoWidth();

    int getVideoHeight();

    void setPlayerListener(IMediaPlayerListener listener);

    /** Bits per second of the source, or 0 when unknown. */
    long getBitRate();

    /** The comment tag of the source's container, or null when unknown. */
    String getComment();
}
