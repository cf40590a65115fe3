/*
 * Wraps a single MediaPlayer. open() sets the file and start offset, and play() prepares it
 * asynchronously. Once prepared, the player seeks to the offset and either hands control to the
 * start listener or starts playing itself. Completion and stop() both reach the stop listener.
 * After a file has been opened, reset() must come before another open(), and release() ends the
 * controller for good.
 */
package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * {@link KGPlayer} on the platform's MediaPlayer.
 */
public class PlayerController extends KGPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private int startPosition;

    private PlayerController() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeks only for a positive offset; with the default of 0, playback starts at the
                // beginning of the file.
                if (startPosition > 0) {
                    mp.seekTo(startPosition);
                }
                if (onStartListener != null) {
                    onStartListener.onStart(PlayerController.this);
                } else {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyStop();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (onErrorListener != null) {
                    onErrorListener.onError(PlayerController.this, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and the stop listener is not told.
                return true;
            }
        });
    }

    public static PlayerController create(Context context) {
        return new PlayerController();
    }

    /** Sets the file to play from the given position in milliseconds. */
    public void open(String path, int startMs) throws IOException {
        // Negative positions are clamped, so open(path, -500) plays from the start.
        startPosition = Math.max(0, startMs);
        mediaPlayer.setDataSource(path);
    }

    /** Prepares the opened file; the start listener is told when it can start. */
    public void play() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        // pause() is only valid while playing, so calls in any other state are ignored here.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        mediaPlayer.stop();
        notifyStop();
    }

    public void reset() {
        mediaPlayer.reset();
    }

    /** Frees the native player; this controller cannot be used afterwards. */
    public void release() {
        mediaPlayer.release();
    }

    public void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    private void notifyStop() {
        if (onStopListener != null) {
            onStopListener.onStop(this);
        }
    }
}
