package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * Plays a video URL or path in an {@link SVPlayerView} and reports its progress as the state codes
 * of {@link BasePlayer}; while playing, state 9 is reported every {@link #PROGRESS_INTERVAL} ms.
 */
public class VideoPlayer extends BasePlayer<String, SVPlayerView> implements IMediaPlayerListener {
    private static final int PROGRESS_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private boolean looping;
    private boolean playWhenReady = true;
    private int playMode;
    private boolean useCache;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (view.isPlaying()) {
                notifyState(9);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlayer(SVPlayerView playerView) {
        super(playerView);
    }

    @Override
    public void init() {
        view.setPlayerListener(this);
    }

    /** Sets the source; it is opened by prepareAsync, play or replay. */
    @Override
    public void setData(String url) {
        this.url = url;
        DataSource dataSource = new DataSource();
        // A cached URL plays from its cached file.
        dataSource.setPath(useCache && url != null ? MediaDownload.getProxy().getProxyUrl(url) : url);
        dataSource.setPlayerType(playMode);
        view.setDataSource(view.getContext(), dataSource);
        notifyState(0);
    }

    /** The player type of the sources set after this call (see DataSource.setPlayerType). */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /** Whether the sources set after this call play from the video cache when it holds them. */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Whether playback starts by itself once the source is prepared. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void prepareAsync() {
        if (!enabled || url == null || view.getPlayState() >= SVPlayerView.STATE_PREPARING) {
            return;
        }
        notifyState(1);
        view.prepareAsync();
    }

    @Override
    public void play() {
        if (!enabled || !foreground || url == null) {
            return;
        }
        if (view.isInPlaybackState()) {
            view.startPlay();
            notifyState(10);
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else {
            // Starts once prepared.
            playWhenReady = true;
            prepareAsync();
        }
    }

    @Override
    public void pause() {
        handler.removeCallbacks(progressTask);
        view.pausePlay();
    }

    @Override
    public void stop() {
        handler.removeCallbacks(progressTask);
        view.stopPlay();
    }

    /** Stops and drops the source; setData makes the player usable again. */
    @Override
    public void release() {
        stop();
        url = null;
        view.setDataSource(view.getContext(), null);
    }

    @Override
    public void seekTo(int msec) {
        view.seekTo(msec);
    }

    @Override
    public void replay() {
        if (!enabled || url == null) {
            return;
        }
        stop();
        playWhenReady = true;
        prepareAsync();
    }

    @Override
    public boolean isPlaying() {
        return view.isPlaying();
    }

    @Override
    public long getPlayTime() {
        return view.getPlayPositionMs();
    }

    @Override
    public void onPrepared(IVideoPlayer player) {
        notifyState(3);
        if (playWhenReady) {
            play();
        }
    }

    @Override
    public void onSeekComplete(IVideoPlayer player) {
        notifyState(8);
    }

    @Override
    public void onCompletion(IVideoPlayer player) {
        handler.removeCallbacks(progressTask);
        notifyState(7);
        if (looping) {
            // A completed SVPlayerView plays on from the seek position.
            view.seekTo(0);
            handler.post(progressTask);
        }
    }

    @Override
    public void onStopped(IVideoPlayer player) {
    }

    @Override
    public void onBufferingStart(IVideoPlayer player, int mediaType, int bufferType) {
        notifyState(2);
    }

    @Override
    public void onBufferingUpdate(IVideoPlayer player, int percent) {
    }

    @Override
    public void onBufferingEnd(IVideoPlayer player, int mediaType) {
    }

    @Override
    public boolean onError(IVideoPlayer player, int what, int extra) {
        handler.removeCallbacks(progressTask);
        notifyState(4);
        return true;
    }

    @Override
    public void onInfo(IVideoPlayer player, int what, int extra) {
    }

    @Override
    public void onFirstFrameDemux(IVideoPlayer player) {
    }

    @Override
    public void onFirstFrameRender(IVideoPlayer player) {
        notifyState(5);
    }
}
