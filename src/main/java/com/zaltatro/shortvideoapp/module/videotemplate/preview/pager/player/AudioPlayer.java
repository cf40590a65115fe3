package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideoapp.module.ugc.PlaybackListener;

import java.io.IOException;

/**
 * Plays one clip of an audio file, from a start offset to an end offset (ms; an end below 0 plays
 * to the end of the file). While playing, the position is reported to the playback listener every
 * {@link #PROGRESS_INTERVAL} ms.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final int PROGRESS_INTERVAL = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private int startOffset;
    private int endOffset = -1;
    private boolean looping;

    private MediaPlayer.OnPreparedListener preparedListener;
    private AudioPlayerListener playerListener;
    private PlaybackListener playbackListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            if (endOffset >= 0 && position >= endOffset) {
                finishClip();
                return;
            }
            if (playbackListener != null) {
                playbackListener.onProgress(position);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setPlayerListener(AudioPlayerListener listener) {
        this.playerListener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /** Whether the clip starts over from its start offset when it ends. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Opens the file; the prepared listener is called once it stands at the start offset. */
    public void setDataSource(String path, int start, int end) {
        release();
        startOffset = start;
        endOffset = end;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
            if (playerListener != null) {
                playerListener.onError();
            }
        }
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Position in the file, in ms. */
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    /** Goes back to the start offset. */
    public void rewind() {
        seekTo(startOffset);
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void finishClip() {
        if (looping) {
            rewind();
            start();
        } else {
            pause();
            if (playerListener != null) {
                playerListener.onCompletion();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (startOffset > 0) {
            mp.seekTo(startOffset);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        finishClip();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        if (playerListener != null) {
            playerListener.onError();
        }
        return true;
    }

    /** Errors and the end of the clip; override what is needed. */
    public static class AudioPlayerListener {
        public void onError() {
        }

        public void onCompletion() {
        }
    }
}
