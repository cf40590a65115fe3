/*
 * Plays one video at a time through an android.media.MediaPlayer that draws into this
 * TextureView's surface and reports to a single IMediaPlayerListener. Callers set a DataSource and
 * then call prepareAsync. startPlay and seekTo may come before preparation ends: they are kept in
 * startWhenPrepared and pendingSeekMs and applied in onPrepared. Each MediaPlayer callback first
 * checks that its player is still the current one, so events of a released player are dropped. An
 * http source is swapped for its cached copy from MediaDownload's proxy, or streamed while a full
 * background download fills the cache. The picture is scaled within the view by a matrix built
 * from the fit mode and the video size.
 */
package com.zaltatro.svplayer.api;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.SVPlayerEntry;
import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.videocache.VideoCacheProxy;

import java.io.File;
import java.io.IOException;

/**
 * A video player view: android.media.MediaPlayer drawing into this TextureView. An HTTP source is
 * played from the video cache when cached, and is cached while it plays otherwise. Events go to
 * the one player listener; the play states are those of {@link IVideoPlayer}.
 */
public class SVPlayerView extends TextureView implements TextureView.SurfaceTextureListener, IPlayerView, IVideoPlayer {

    private static final String TAG = "SVPlayerView";

    /**
     * The order of these values matters: checks such as playState >= STATE_PREPARING and
     * isInPlaybackState compare them as numbers.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_COMPLETED = 6;

    /** Size of the drawing surface, as reported when it became available. */
    protected int mSurfaceWidth;
    protected int mSurfaceHeight;

    /**
     * The current player, or null; each callback compares its MediaPlayer with this field to
     * ignore a released one.
     */
    private MediaPlayer mediaPlayer;
    private DataSource dataSource;
    /**
     * The path actually handed to MediaPlayer (the proxy URL when the source was cached), used for
     * logging and getBitRate and cleared on release.
     */
    private String openedPath;
    /**
     * Wraps the TextureView's SurfaceTexture; it outlives players and is attached to each new one.
     */
    private Surface surface;
    /**
     * Volatile, so a read on another thread sees the latest state.
     */
    private volatile int playState = STATE_IDLE;
    /**
     * Set by startPlay and cleared by pausePlay and stopPlay; onPrepared starts playback only
     * while it is still set.
     */
    private boolean startWhenPrepared;
    /**
     * A seek in ms asked for before the player was prepared; -1 when none is pending.
     */
    private int pendingSeekMs = -1;
    /**
     * Volume 0..1 as MediaPlayer.setVolume takes it, applied again to each new player.
     */
    private float volume = 1f;
    private int videoWidth;
    private int videoHeight;
    /**
     * Fit mode from setContainerDimen; 1 (fit inside) until it is set.
     */
    private int fitMode = 1;
    /**
     * Size asked for by the caller; when both values are above 0, onMeasure uses them instead of
     * the content size.
     */
    private int containerWidth;
    private int containerHeight;
    private IMediaPlayerListener playerListener;
    private ISurfaceUpdateListener surfaceUpdateListener;

    public SVPlayerView(Context context) {
        this(context, null);
    }

    public SVPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view listens to its own texture, so the surface callbacks at the end create and free
        // the Surface.
        setSurfaceTextureListener(this);
    }

    @Override
    public void setPlayerListener(IMediaPlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void setSurfaceUpdateListener(ISurfaceUpdateListener listener) {
        this.surfaceUpdateListener = listener;
    }

    /** Drops the current player and keeps the source for the next prepareAsync. */
    @Override
    public void setDataSource(Context context, DataSource dataSource) {
        // Once the field is cleared, callbacks of the old player fail their mediaPlayer check and
        // do nothing.
        releasePlayer();
        this.dataSource = dataSource;
        // A source without a path leaves the view idle, and prepareAsync then returns at once.
        playState = dataSource != null && dataSource.getPath() != null ? STATE_INITIALIZED : STATE_IDLE;
    }

    /** Opens the source set last; a prepared source is not opened again. */
    @Override
    public void prepareAsync() {
        // Returns early without a path, or when the current player is already preparing or
        // further; after an error or stop the player is null, so the source opens again.
        if (dataSource == null || dataSource.getPath() == null
                || (mediaPlayer != null && playState >= STATE_PREPARING)) {
            return;
        }
        releasePlayer();
        String path = dataSource.getPath();
        // Only http sources go through the cache, and only after SVPlayerEntry.init, since
        // getProxy throws without a context.
        if (path.startsWith("http") && SVPlayerEntry.getContext() != null) {
            VideoCacheProxy cache = MediaDownload.getProxy();
            // A fully cached file plays through the proxy URL; otherwise the original URL is
            // streamed while preDownload with size -1 fetches the whole file into the cache.
            if (cache.isCached(path)) {
                path = cache.getProxyUrl(path);
            } else {
                MediaDownload.preDownload(path, -1);
            }
        }
        openedPath = path;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        // Callbacks are bound before preparation starts, so onPrepared and onError cannot be
        // missed.
        bindCallbacks(player);
        try {
            player.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            // A source that cannot be opened frees the player and is reported as code 10 (source
            // does not exist) with extra 0.
            PlayerLog.e(TAG, "setDataSource failed " + path + ": " + e);
            releasePlayer();
            playState = STATE_IDLE;
            notifyError(10, 0);
            return;
        }
        // If the texture does not exist yet, nothing is attached here; onSurfaceTextureAvailable
        // attaches the surface later.
        attachSurface();
        // Each new player gets the stored volume, or silence for a video-only source.
        applyVolume();
        // The state is set before the call, so a second prepareAsync made in the meantime returns
        // early.
        playState = STATE_PREPARING;
        player.prepareAsync();
    }

    private void bindCallbacks(final MediaPlayer player) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a player released since it was bound.
                if (mp != mediaPlayer) {
                    return;
                }
                playState = STATE_PREPARED;
                // The size is taken as soon as it is known; onVideoSize skips a 0 size.
                onVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                // A seek asked for during preparation runs once, before listeners hear onPrepared
                // and before playback starts.
                if (pendingSeekMs >= 0) {
                    mp.seekTo(pendingSeekMs);
                    pendingSeekMs = -1;
                }
                if (playerListener != null) {
                    // onFirstFrameDemux is reported together with preparation, just before
                    // onPrepared.
                    playerListener.onFirstFrameDemux(SVPlayerView.this);
                    playerListener.onPrepared(SVPlayerView.this);
                }
                // Checked again because a listener may call pausePlay, stopPlay or setDataSource
                // inside onPrepared, which clears the flag or replaces the player.
                if (startWhenPrepared && mp == mediaPlayer && playState == STATE_PREPARED) {
                    startPlay();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                onVideoSize(width, height);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                // The player stays at the end; startPlay or seekTo resume it from STATE_COMPLETED.
                playState = STATE_COMPLETED;
                if (playerListener != null) {
                    playerListener.onCompletion(SVPlayerView.this);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == mediaPlayer && playerListener != null) {
                    playerListener.onSeekComplete(SVPlayerView.this);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer && playerListener != null) {
                    playerListener.onBufferingUpdate(SVPlayerView.this, percent);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the info of a stale player, or info with no listener,
                // unhandled.
                if (mp != mediaPlayer || playerListener == null) {
                    return false;
                }
                // Rendering start becomes onFirstFrameRender; buffering start and end become info
                // 2 and 3 plus the buffering calls with media type 1 (video); any other code
                // passes on unchanged.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        playerListener.onFirstFrameRender(SVPlayerView.this);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        playerListener.onInfo(SVPlayerView.this, 2, extra);
                        playerListener.onBufferingStart(SVPlayerView.this, 1, 0);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        playerListener.onInfo(SVPlayerView.this, 3, extra);
                        playerListener.onBufferingEnd(SVPlayerView.this, 1);
                        break;
                    default:
                        playerListener.onInfo(SVPlayerView.this, what, extra);
                        break;
                }
                return true;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) {
                    // A stale player's error is marked handled, so MediaPlayer does not go on to
                    // call onCompletion for it.
                    return true;
                }
                PlayerLog.e(TAG, "error what=" + what + " extra=" + extra + " path=" + openedPath);
                // The source's hardware flag decides whether a format error becomes code 20, which
                // asks for a software retry.
                boolean hardware = dataSource != null && dataSource.isUseHardware();
                // The failed player is freed and the state returns to idle, so the next
                // prepareAsync builds a new player.
                releasePlayer();
                playState = STATE_IDLE;
                notifyError(toErrorCode(what, extra, hardware), extra);
                return true;
            }
        });
    }

    /** Maps MediaPlayer's error to the codes of {@link IMediaPlayerListener}. */
    static int toErrorCode(int what, int extra, boolean hardware) {
        // The code is chosen from extra alone. MEDIA_ERROR_IO gives 4 and MEDIA_ERROR_TIMED_OUT
        // gives 3. MEDIA_ERROR_MALFORMED gives 20 with hardware on and 1 with it off. Anything
        // else gives 1.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                return 4;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return 3;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return hardware ? 20 : 1;
            default:
                return 1;
        }
    }

    private void notifyError(int code, int extra) {
        if (playerListener != null) {
            playerListener.onError(this, code, extra);
        }
    }

    private void onVideoSize(int width, int height) {
        // A size of 0 or below is ignored and the last known size is kept.
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            applyTransform();
        }
    }

    /** Starts or resumes; before the source is prepared, playback starts once it is. */
    @Override
    public void startPlay() {
        // The flag is set even when the player cannot start yet, so onPrepared starts it later;
        // from STATE_INITIALIZED this still needs a prepareAsync call.
        startWhenPrepared = true;
        // Only a prepared, paused or completed player is started; while it is already playing,
        // nothing changes.
        if (mediaPlayer != null && (playState == STATE_PREPARED || playState == STATE_PAUSED
                || playState == STATE_COMPLETED)) {
            mediaPlayer.start();
            playState = STATE_PLAYING;
        }
    }

    @Override
    public void pausePlay() {
        // Clearing the flag keeps a pause made during preparation from being undone by onPrepared.
        startWhenPrepared = false;
        if (mediaPlayer != null && playState == STATE_PLAYING) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
        }
    }

    /** Releases the player; the source stays, so prepareAsync opens it again. */
    @Override
    public void stopPlay() {
        startWhenPrepared = false;
        // A pending seek is dropped together with the player.
        pendingSeekMs = -1;
        boolean hadPlayer = mediaPlayer != null;
        releasePlayer();
        // The state returns to STATE_INITIALIZED while a source is kept, so a later prepareAsync
        // opens it again from the start.
        playState = dataSource != null && dataSource.getPath() != null ? STATE_INITIALIZED : STATE_IDLE;
        // onStopped is sent only when there was a player to stop.
        if (hadPlayer && playerListener != null) {
            playerListener.onStopped(this);
        }
    }

    @Override
    public void seekTo(int positionMs) {
        seekTo(positionMs, -1);
    }

    /**
     * Seeks to the position; mode is one of MediaPlayer's SEEK_* modes, or below 0 for the
     * default. A completed video plays on from there. Before prepare, the seek is applied once
     * prepared; negative positions are ignored.
     */
    public void seekTo(int positionMs, int mode) {
        if (positionMs < 0) {
            return;
        }
        // Before preparation the latest request wins, replacing any earlier pending seek.
        if (mediaPlayer == null || playState < STATE_PREPARED) {
            pendingSeekMs = positionMs;
            return;
        }
        // The seek with a mode exists from API 26 on; older devices use the default seek.
        if (mode >= 0 && Build.VERSION.SDK_INT >= 26) {
            mediaPlayer.seekTo(positionMs, mode);
        } else {
            mediaPlayer.seekTo(positionMs);
        }
        // Seeking in a finished video restarts playback from the new position.
        if (playState == STATE_COMPLETED) {
            mediaPlayer.start();
            playState = STATE_PLAYING;
        }
    }

    /** With an external clock, moves the picture to the clock's time. */
    public void setClockPts(long ptsMs) {
        // Seeks only when the picture is more than 40 ms off the clock. For example, position 1000
        // and clock 1050 seek to 1050, while clock 1030 does not.
        if (dataSource != null && dataSource.isUserExternalClock()
                && Math.abs(getPlayPositionMs() - ptsMs) > 40) {
            // SEEK_CLOSEST lands on the exact frame rather than the nearest key frame.
            seekTo((int) ptsMs, Build.VERSION.SDK_INT >= 26 ? MediaPlayer.SEEK_CLOSEST : -1);
        }
    }

    /** Volume in percent, kept within 0..100; the sound stays off for a video-only source. */
    public void setVolume(int percent) {
        // For example, 150 gives 1.0, -5 gives 0 and 40 gives 0.4.
        volume = Math.max(0, Math.min(100, percent)) / 100f;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // A video-only source stays muted whatever the stored volume.
            float v = dataSource != null && dataSource.isPlayVideoOnly() ? 0f : volume;
            mediaPlayer.setVolume(v, v);
        }
    }

    @Override
    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isPausing() {
        return playState == STATE_PAUSED;
    }

    /** True while the source is being opened. */
    public boolean isOpening() {
        return playState == STATE_INITIALIZED || playState == STATE_PREPARING;
    }

    /** True from prepared on, until stopped or failed. */
    public boolean isInPlaybackState() {
        return mediaPlayer != null && playState >= STATE_PREPARED;
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public long getPlayPositionMs() {
        // Without a prepared player the position is 0.
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getPlayDurationMs() {
        if (!isInPlaybackState()) {
            return 0;
        }
        int duration = mediaPlayer.getDuration();
        // MediaPlayer reports -1 when the duration is unknown, as for a live stream; that becomes
        // 0.
        return duration > 0 ? duration : 0;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /** Estimated from the size of a local or cached file and the duration; 0 for a stream. */
    @Override
    public long getBitRate() {
        long duration = getPlayDurationMs();
        if (openedPath == null || duration <= 0) {
            return 0;
        }
        File file = new File(openedPath.startsWith("file://") ? openedPath.substring(7) : openedPath);
        // Bits per second are bytes times 8 times 1000 divided by ms. A 2,000,000-byte file of
        // 10,000 ms gives 1,600,000. A path that is not a file gives 0.
        return file.isFile() ? file.length() * 8000 / duration : 0;
    }

    /** MediaPlayer does not expose the container's comment tag. */
    @Override
    public String getComment() {
        return null;
    }

    @Override
    public void setContainerDimen(int fitMode, int width, int height) {
        this.fitMode = fitMode;
        this.containerWidth = width;
        this.containerHeight = height;
        // requestLayout makes onMeasure take the new container size; onSizeChanged applies the
        // transform again once that size is laid out.
        requestLayout();
        applyTransform();
    }

    @Override
    public void updateVideoLayout(int containerWidth, int containerHeight, int videoWidth, int videoHeight) {
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }
        requestLayout();
        applyTransform();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (containerWidth > 0 && containerHeight > 0) {
            // resolveSize lets the parent's spec win: an EXACTLY spec replaces the asked size, and
            // an AT_MOST spec caps it.
            setMeasuredDimension(resolveSize(containerWidth, widthMeasureSpec),
                    resolveSize(containerHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform();
    }

    /** Scales the picture within the view by the fit mode, keeping the video's aspect. */
    private void applyTransform() {
        int w = getWidth();
        int h = getHeight();
        // Nothing is done until both the view and the video have a size.
        if (w <= 0 || h <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Mode 2 keeps the identity matrix, since a TextureView already stretches its content to
        // fill the view.
        if (fitMode != 2) {
            // fit is the largest scale that shows the whole video, and crop is the smallest that
            // covers the view. Mode 3 always crops; mode 4 crops only portrait or square video.
            float fit = Math.min((float) w / videoWidth, (float) h / videoHeight);
            float crop = Math.max((float) w / videoWidth, (float) h / videoHeight);
            boolean cropIt = fitMode == 3 || (fitMode == 4 && videoHeight >= videoWidth);
            float scale = cropIt ? crop : fit;
            // As the frame is already stretched to w by h, each axis is scaled by video size times
            // scale over view size, around the center. Example: view 1080x1920, video 1920x1080,
            // mode 1: fit = 0.5625, x scale 1920*0.5625/1080 = 1.0, y scale 1080*0.5625/1920 ≈
            // 0.316, a letterboxed band.
            matrix.setScale(videoWidth * scale / w, videoHeight * scale / h, w / 2f, h / 2f);
        }
        setTransform(matrix);
    }

    /** Detaches the player from the drawing surface and frees the surface. */
    public void releaseSurface() {
        if (mediaPlayer != null) {
            // The player is detached first, so it stops drawing into a surface about to be freed.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void attachSurface() {
        // The surface is made only once the texture exists; until then onSurfaceTextureAvailable
        // is left to attach it.
        if (surface == null && getSurfaceTexture() != null) {
            surface = new Surface(getSurfaceTexture());
        }
        if (mediaPlayer != null && surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    private void releasePlayer() {
        MediaPlayer player = mediaPlayer;
        // The field is cleared before release, so callbacks arriving now see a different
        // mediaPlayer and return.
        mediaPlayer = null;
        openedPath = null;
        if (player != null) {
            player.reset();
            player.release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // A Surface left from an earlier texture is freed before one is made for the new texture.
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(st);
        // Hands the new surface to a player that was opened before the surface existed.
        attachSurface();
        applyTransform();
        if (surfaceUpdateListener != null) {
            surfaceUpdateListener.onSurfaceAvailable();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        applyTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        releaseSurface();
        if (surfaceUpdateListener != null) {
            surfaceUpdateListener.onSurfaceDestory();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; a new one arrives
        // through onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
        if (surfaceUpdateListener != null) {
            surfaceUpdateListener.onSurfaceUpdate();
        }
    }
}
