package com.zaltatro.svplayer.listplayer;

import android.graphics.Rect;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.listplayer.player.IPlayerFrameLayout;

/**
 * A list item that plays a video in its player layout of type V.
 */
public interface IListPlayerViewHolder<V extends IPlayerFrameLayout> {

    /** The item's player and cover. */
    IPlayerFrameLayout getPlayerLayout();

    /** True when the item must not be used for playback now. */
    boolean invalidate();

    Rect getVisibleRect();

    void setSource(String path, boolean hardware);

    void setSource(DataSource dataSource);

    void startPlay();

    void pause();

    void stop();

    boolean isPlaying();

    void setPlayerListener(IMediaPlayerListener listener);

    void resize(int width, int height, String coverPath);

    void onPageChange(int width, int height, int rotation);

    /** The fit mode of the player and the cover, as in IPlayerView.setContainerDimen. */
    int getFitMode();

    void onPlayerStart();

    void onPlayerPause();

    void onPlayerError();

    void onShowLoading(boolean show);
}
