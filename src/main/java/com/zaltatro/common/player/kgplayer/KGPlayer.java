package com.zaltatro.common.player.kgplayer;

/**
 * A player of one local media file. {@link #play()} prepares the file opened last; once it is
 * ready the start listener is told, and starts the playback with {@link #start()}.
 */
public abstract class KGPlayer {

    public interface OnStartListener {
        void onStart(KGPlayer player);
    }

    public interface OnStopListener {
        void onStop(KGPlayer player);
    }

    public interface OnErrorListener {
        void onError(KGPlayer player, int what, int extra);
    }

    protected OnStartListener onStartListener;
    protected OnStopListener onStopListener;
    protected OnErrorListener onErrorListener;

    public void setOnStartListener(OnStartListener listener) {
        this.onStartListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        this.onStopListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public abstract void start();
}
