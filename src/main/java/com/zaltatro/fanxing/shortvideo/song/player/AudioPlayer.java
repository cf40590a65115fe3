/*
 * Plays one song at a time through a single, lazily created instance. play() builds a fresh
 * MediaPlayer and prepares it asynchronously; onPrepared seeks to the entity's start and starts
 * playback. progressTask then polls the position on the main looper, reports it to both listeners,
 * and either rewinds or stops at the range's end. pause, resume and stop share the prepared and
 * paused flags and keep the entity's isPlaying flag in step; stop also releases the player and
 * forgets the current audio. Each MediaPlayer callback first checks that its player is still the
 * current one, so events from a replaced player are dropped.
 */
package com.zaltatro.fanxing.shortvideo.song.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.video.route.module.shortvideo.audio.ProgressListener;

/**
 * The short-video module's one song player (registered as "SVMediaPlayerHelper"). It plays the
 * downloaded file of an AudioEntity (its path) from the entity's start up to its end, when the
 * end is set, and keeps the entity's isPlaying flag in step. play() on the audio that is already
 * current pauses or resumes it.
 */
public class AudioPlayer implements com.zaltatro.video.route.module.shortvideo.AudioPlayer {

    /**
     * The position is polled every 100 ms, so listeners get at most ten updates a second and a
     * range end can be passed by up to about that much before it is handled.
     */
    private static final int PROGRESS_INTERVAL_MS = 100;

    private static AudioPlayer instance;

    /**
     * Bound to the main looper, so progressTask runs on the main thread whichever thread calls
     * play or resume.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioEntity currentAudio;
    private boolean prepared;
    /**
     * Can turn true before preparing ends; onPrepared then skips start, and a later resume starts
     * playback.
     */
    private boolean paused;
    private boolean loop;
    private ProgressListener progressListener;
    private PlaybackListener playbackListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling; startProgress begins it again.
            if (player == null || !prepared || paused) {
                return;
            }
            int position = player.getCurrentPosition();
            AudioEntity audio = currentAudio;
            // The end counts only when it is after the start. With start 5000 and end 20000, a
            // position of 20050 either seeks back to 5000 and reports 5000, or stops without
            // reporting.
            if (audio != null && audio.end > audio.start && position >= audio.end) {
                if (loop) {
                    player.seekTo(Math.max(audio.start, 0));
                    position = Math.max(audio.start, 0);
                } else {
                    stop();
                    return;
                }
            }
            if (progressListener != null) {
                progressListener.onProgress(position);
            }
            if (playbackListener != null) {
                playbackListener.onProgress(position);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
    }

    @Override
    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /** Replaces the listener that was set before. */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public AudioEntity getCurrentAudio() {
        return currentAudio;
    }

    /**
     * Plays the audio, looping when asked. When it is the current audio, playback is paused or
     * resumed instead.
     */
    @Override
    public void play(AudioEntity audio, boolean loop) {
        if (audio == null) {
            return;
        }
        // The same song toggles playback. A different object for that song takes over as current
        // and inherits its isPlaying value.
        if (player != null && isCurrent(audio)) {
            if (audio != currentAudio) {
                audio.isPlaying = currentAudio.isPlaying;
                currentAudio = audio;
            }
            // While the player is still preparing and not paused, resume returns at once, so this
            // call leaves playback to start when preparing ends.
            if (paused || !prepared) {
                resume();
            } else {
                pause();
            }
            return;
        }
        // Runs before the path check, so a call with an empty path still ends whatever was
        // playing.
        stop();
        if (TextUtils.isEmpty(audio.path)) {
            return;
        }
        this.loop = loop;
        currentAudio = audio;
        prepared = false;
        paused = false;
        player = new MediaPlayer();
        final MediaPlayer target = player;
        try {
            target.setAudioStreamType(AudioManager.STREAM_MUSIC);
            target.setDataSource(audio.path);
            // A set end loops the range by hand (progressTask); otherwise the whole file loops.
            target.setLooping(loop && audio.end <= audio.start);
            target.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Drops callbacks from a player that a later play or stop has replaced.
                    if (mp != player) {
                        return;
                    }
                    prepared = true;
                    if (currentAudio.start > 0) {
                        mp.seekTo(currentAudio.start);
                    }
                    if (!paused) {
                        mp.start();
                        startProgress();
                    }
                }
            });
            target.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == player && !mp.isLooping()) {
                        stop();
                    }
                }
            });
            target.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == player) {
                        stop();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not then call
                    // onCompletion.
                    return true;
                }
            });
            // Set before preparing ends, so the entity reads as playing while it loads.
            audio.isPlaying = true;
            target.prepareAsync();
        } catch (Exception e) {
            // Any failure while configuring, such as setDataSource rejecting the path, releases
            // the new player and forgets the audio.
            stop();
        }
    }

    @Override
    public void pause() {
        if (player == null || paused) {
            return;
        }
        paused = true;
        handler.removeCallbacks(progressTask);
        // Before prepare only the paused flag is set; onPrepared sees it and does not start.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        if (currentAudio != null) {
            currentAudio.isPlaying = false;
        }
    }

    @Override
    public void resume() {
        if (player == null || !paused) {
            return;
        }
        paused = false;
        if (currentAudio != null) {
            currentAudio.isPlaying = true;
        }
        // Nothing starts here while unprepared; clearing paused lets onPrepared start playback.
        if (prepared) {
            player.start();
            startProgress();
        }
    }

    @Override
    public void seekTo(int position) {
        if (player != null && prepared) {
            // The position is in milliseconds from the start of the file, not from the entity's
            // start.
            player.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        // Also true while the player is still preparing.
        return player != null && currentAudio != null && !paused;
    }

    @Override
    public boolean isPaused() {
        return player != null && paused;
    }

    @Override
    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /** Stops only when the given audio is the current one. */
    public void stopIfCurrent(AudioEntity audio) {
        if (audio != null && isCurrent(audio)) {
            stop();
        }
    }

    /** Stops the playback and forgets the current audio; the listeners stay. */
    public void stop() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            MediaPlayer old = player;
            // The field is cleared before stop and release, so the old player's callbacks fail the
            // mp == player check.
            player = null;
            try {
                // MediaPlayer.stop is called only on a prepared player; release runs either way.
                if (prepared) {
                    old.stop();
                }
            } catch (IllegalStateException ignored) {
                // Not started yet: nothing to stop.
            }
            old.release();
        }
        if (currentAudio != null) {
            currentAudio.isPlaying = false;
        }
        currentAudio = null;
        prepared = false;
        paused = false;
    }

    /** Stops the playback and drops the listeners. */
    @Override
    public void release() {
        stop();
        progressListener = null;
        playbackListener = null;
    }

    private void startProgress() {
        // Removing first keeps a single polling chain even when this is called while one is
        // already running.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /** The same song: the same object, or the same hash or user audio id and the same file. */
    private boolean isCurrent(AudioEntity audio) {
        AudioEntity current = currentAudio;
        if (current == null) {
            return false;
        }
        if (current == audio) {
            return true;
        }
        // The hash is preferred, then user_audio_id. When both are empty only the same object
        // matches, and entities with equal keys but different paths count as different songs.
        String key = !TextUtils.isEmpty(audio.hash) ? audio.hash : audio.user_audio_id;
        String currentKey = !TextUtils.isEmpty(current.hash) ? current.hash : current.user_audio_id;
        return !TextUtils.isEmpty(key) && key.equals(currentKey) && TextUtils.equals(audio.path, current.path);
    }
}
