/*
 * Wraps a MediaPlayer so it plays a clip in a loop between startPosition and endPosition,
 * rendering to a TextureView surface. prepare starts asynchronous loading, and the prepared flag,
 * set only in onPrepared, gates every start and seek. Starting playback posts progressTask. It
 * polls the position every 100 ms, reports progress within the selected range, and calls
 * onCompletion at the range end, which seeks back and starts again. Activity pause and resume
 * pause and restart playback, and onDestroy releases the player, the surface and any pending
 * ticks. Subclasses supply the player and can react to play-state changes.
 */
package com.zaltatro.shortvideoapp.module.ugc.delegate;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideoapp.common.PhoneCallListener;
import com.zaltatro.shortvideoapp.module.ugc.ClipChangeListener;
import com.zaltatro.shortvideoapp.module.ugc.PlaybackListener;

import java.io.IOException;

/**
 * 视频播放 + 进度控制
 */

public abstract class BasePlayerDelegate<T> extends BaseDelegate implements MediaPlayer.OnCompletionListener
        , MediaPlayer.OnErrorListener
        , MediaPlayer.OnPreparedListener
        , TextureView.SurfaceTextureListener,
        PhoneCallListener.CallStateListener,
        ClipChangeListener{
    protected Drawable placeholder;
    protected Drawable errorPlaceholder;
    /**
     * Range bounds in milliseconds. An endPosition of 0 or less turns off the range-end check in
     * progressTask.
     */
    protected long startPosition;
    protected long endPosition;
    protected T data;
    protected Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * Length of the selected range, set only by setRange and used as the progress denominator.
     * While it is 0, no progress is reported.
     */
    private long duration;
    private Surface surface;
    private boolean prepared;
    private SurfaceTexture surfaceTexture;
    private PlaybackListener progressListener;

    /**
     * createMediaPlayer runs inside this constructor, so a subclass override runs before that
     * subclass's own field initializers.
     */
    public BasePlayerDelegate(Activity activity, T data) {
        super(activity);
        this.data = data;
        handler = new Handler();
        mediaPlayer = createMediaPlayer();
    }

    /**
     * reset returns the player to its idle state, which setDataSource requires. prepared stays
     * false until onPrepared fires after prepareAsync finishes.
     */
    protected void prepare(String path) throws IOException {
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        }
    }

    public long getDuration() {
        // Returns the full media length, not the selected range length held in the duration field.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
        }
        if (surface != null) {
            surface.release();
        }
        // Removes any queued progress tick so none runs against the released player.
        handler.removeCallbacks(progressTask);
    }

    public PlaybackListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(PlaybackListener progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * onPlayStateChanged is called even when nothing was paused, so subclasses can refresh their
     * UI unconditionally.
     */
    protected void pausePlayback() {
        if (mediaPlayer != null && isPlaying()) {
            handler.removeCallbacks(progressTask);
            mediaPlayer.pause();
        }
        onPlayStateChanged();
    }

    protected void startPlayback() {
        if (mediaPlayer != null && isPrepared()) {
            // Any queued tick is removed before posting a new one, so repeated starts never run
            // two polling loops.
            handler.removeCallbacks(progressTask);
            mediaPlayer.start();
            handler.post(progressTask);
        }
        onPlayStateChanged();
    }

    protected void seekToStart() {
        if (isPrepared()) {
            // The player takes an int position, so the long start is narrowed here.
            mediaPlayer.seekTo((int) startPosition);
        }
    }

    protected void togglePlayback() {
        if (!isPrepared()){
            return;
        }
        if (mediaPlayer != null) {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    protected void onPlayStateChanged() {

    }

    protected abstract MediaPlayer createMediaPlayer();

    @Override
    public void onCallIdle() {
    }

    @Override
    public void onCallActive() {
    }

    @Override
    public void setRange(long startPosition, long endPosition, long duration , int seekMode) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.duration = duration;
        pausePlayback();
        // seek mode 0: restart playback from the range start
        if (seekMode == 0){
            seekToStart();
            startPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    /**
     * Reached both from the player at the end of the media and from progressTask at the range end.
     * Either way, playback restarts from startPosition.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        pausePlayback();
        seekToStart();
        startPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug("SvUgcBaseDelegate", "called with: mp = " + mp + ", what = " + what + ", extra = " + extra);
        // Returning false makes MediaPlayer call onCompletion afterwards, so an error leads to a
        // restart attempt from the range start.
        return false;
    }

    /**
     * Invoked when a {@link TextureView}'s SurfaceTexture is ready for use.
     *
     * @param surfaceTexture The surface returned by
     *                       {@link TextureView#getSurfaceTexture()}
     * @param width          The width of the surface
     * @param height         The height of the surface
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("SvUgcBaseDelegate", "onSurfaceTextureAvailable(): surface = " + surfaceTexture + ", width = " + width + ", height = " + height);
        // When a new texture arrives, the Surface wrapping the previous one is released before it
        // is replaced.
        if (this.surfaceTexture != null){
            if (surface != null){
                surface.release();
            }
        }
        this.surfaceTexture = surfaceTexture;
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null){
            // The surface can be attached whether or not preparation has finished.
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Invoked when the {@link SurfaceTexture}'s buffers size changed.
     *
     * @param surfaceTexture The surface returned by
     *                       {@link TextureView#getSurfaceTexture()}
     * @param width          The new width of the surface
     * @param height         The new height of the surface
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.debug("SvUgcBaseDelegate", "called with: surface = " + surfaceTexture + ", width = " + width + ", height = " + height);
    }

    /**
     * Invoked when the specified {@link SurfaceTexture} is about to be destroyed.
     * If returns true, no rendering should happen inside the surface texture after this method
     * is invoked. If returns false, the client needs to call {@link SurfaceTexture#release()}.
     * Most applications should return true.
     *
     * @param surfaceTexture The surface about to be destroyed
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.debug("SvUgcBaseDelegate", "called with: surface = " + surfaceTexture );
        return true;
    }

    /**
     * Invoked when the specified {@link SurfaceTexture} is updated through
     * {@link SurfaceTexture#updateTexImage()}.
     *
     * @param surfaceTexture The surface just updated
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Polls every 100 ms while playing. Example: with startPosition 2000, duration 10000 and a
     * position of 7000, it reports (7000 - 2000) / 10000 = 0.5.
     */
    private Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }

            // The loop ends itself once playback has stopped, and startPlayback posts it again
            // later.
            if (!mediaPlayer.isPlaying()) {
                handler.removeCallbacks(this);
                return;
            }
            long position = mediaPlayer.getCurrentPosition();
            // At the range end the tick is not reposted here; onCompletion restarts playback, and
            // that posts a fresh tick. Progress for this tick is still reported below.
            if (position >= endPosition && endPosition > 0) {
                onCompletion(mediaPlayer);
            } else {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 100);
            }

            PlaybackListener listener = getProgressListener();
            if (listener != null && duration > 0) {
                listener.onProgress((position - startPosition) * 1.0f / duration);
            }
        }
    };
}
