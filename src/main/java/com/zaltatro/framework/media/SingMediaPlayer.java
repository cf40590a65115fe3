/*
 * Extends the platform MediaPlayer in two ways. It records the path last given to setDataSource
 * and clears it on reset. Its listener setters wrap the nested listener interfaces, so callbacks
 * receive this SingMediaPlayer instead of a plain MediaPlayer. Each setter passes null through,
 * which clears the platform listener.
 */
package com.zaltatro.framework.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The platform MediaPlayer that keeps the path it plays and hands itself to its listeners.
 *
 * @param <T> the type of the player subclass
 */
public class SingMediaPlayer<T> extends MediaPlayer {

    private String dataSource;

    @Override
    public void setDataSource(String path) throws IOException {
        super.setDataSource(path);
        // Assigned after the super call, so a path the platform rejects with an exception leaves
        // the previous value in place.
        dataSource = path;
    }

    /**
     * The path or url last given to setDataSource; null before one is set or after reset.
     */
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void reset() {
        super.reset();
        // Cleared after super.reset, which returns the player to its idle state with no source.
        dataSource = null;
    }

    /**
     * This overloads rather than overrides the platform setter, because it takes the nested
     * interface. The platform setter stays callable, and a call to either one replaces the
     * listener set by the other.
     */
    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(SingMediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(SingMediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The app listener's result is passed back, which tells the platform whether the
                // error was handled.
                return listener.onError(SingMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        super.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(SingMediaPlayer.this, what, extra);
            }
        });
    }

    public interface OnPreparedListener {
        void onPrepared(SingMediaPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(SingMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(SingMediaPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(SingMediaPlayer player, int what, int extra);
    }
}
