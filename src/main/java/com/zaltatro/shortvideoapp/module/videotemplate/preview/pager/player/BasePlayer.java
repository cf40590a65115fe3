package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player;

/**
 * A preview player bound to one view. Subclasses report their progress as state codes through
 * {@link #notifyState(int)}: 0 data set, 1 preparing, 2 buffering, 3 prepared, 4 error, 5 first
 * frame rendered, 6 source not usable, 7 completed, 8 seek done, 9 progress, 10 playback started.
 *
 * @param <T> the data the player is given
 * @param <V> the view it plays in
 */
public abstract class BasePlayer<T, V> {

    /** A disabled player starts nothing. */
    protected boolean enabled = true;
    /** A player in the background does not start playback. */
    protected boolean foreground = true;

    protected final V view;

    private PlayerListener playerListener;

    public BasePlayer(V view) {
        this.view = view;
        init();
    }

    public abstract void init();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(int msec);

    /** Plays the data again from its start, preparing it anew. */
    public abstract void replay();

    public abstract boolean isPlaying();

    /** Position in the current playthrough, in ms. */
    public abstract long getPlayTime();

    public abstract void setData(T data);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    protected void notifyState(int state) {
        if (playerListener != null) {
            playerListener.onStateChange(state);
        }
    }

    /** Receives the state codes listed on {@link BasePlayer}. */
    public interface PlayerListener {
        boolean onStateChange(int state);
    }
}
