/*
 * Plays a time range of an audio clip through one shared instance, jumping back to the range start
 * whenever playback passes its end. playClip resolves the clip URL, and each resolver callback is
 * re-posted to the main thread: a redirect result starts playback through startPlay, and the other
 * results release the current player and report through PrepareCallback. startPlay requests audio
 * focus, notifies PlaybackListeners and prepares a new AudioPlayer asynchronously. Once the player
 * is prepared it starts, seeks to the range start, and a one-second timer watches the position.
 * The player, the clip and the buffering flag are shared across these callbacks, and stop() resets
 * them and drops every listener.
 */
package com.zaltatro.moe.community.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.zaltatro.common.request.task.RequestTask;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.activity.choiceimage.entity.MusicMp3Source;
import com.zaltatro.moe.community.utils.AudioFocusHelper;
import com.zaltatro.moe.media.AudioPlayer;
import com.zaltatro.moe.video.util.VideoUrlUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 音频片段的播放控制器
 */
public class RecordPlayManager {

    private SparseArray<RequestTask> requestCache = new SparseArray<>();

    /**
     * Set by playClip, passed to listeners, and cleared by stop(); when it is null, a pending
     * redirect callback does nothing.
     */
    private MusicMp3Source clip;

    private AudioManager audioManager = null;

    private final String tag = "RecordPlayManager";

    private AudioFocusHelper playbackGuard;

    private TelephonyManager telephonyManager;

    /**
     * Range start, in the same units as the player position and seekTo; the timer compares the
     * position against endTime.
     */
    private long seekPosition;

    private long endTime;//audio片段的结束时间

    private AudioPlayer player;

    /**
     * True from prepareAsync until onPrepared, and between the buffering info events; resume()
     * does nothing while it is set.
     */
    private boolean isBuffering;    //是否正在缓冲

    private boolean isPausedByUser;    //是否已暂停

    private boolean isEnabled = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stored on subscribe so a new timer or stop() can dispose the previous one.
     */
    private Disposable progressDisposable;

    /**
     * Dispatch walks the keys only; the concurrent map lets addListener run while a dispatch loop
     * is iterating without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<PlaybackListener, PlaybackListener> listeners = new ConcurrentHashMap<>();

    static {
        // Runs once when the class is loaded, before any instance exists.
        AudioPlayer.init();
    }

    /**
     * The instance is built on the first getInstance call, and class initialisation makes that
     * creation thread-safe.
     */
    private static class SingletonHolder {
        static final RecordPlayManager INSTANCE = new RecordPlayManager();
    }

    public static RecordPlayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RecordPlayManager() {

        telephonyManager = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Losing audio focus pauses playback through pause(), which also notifies listeners.
        playbackGuard = new AudioFocusHelper(new Function0<Unit>() {

            @Override
            public Unit invoke() {
                pause();
                return null;
            }
        });
    }

    public void playClip(MusicMp3Source musicMp3Source, PrepareCallback callback) {

        if (musicMp3Source == null) {
            return;
        }
        // Stored before resolving so the redirect callback can read the range; a second playClip
        // replaces it, and callbacks still pending from the first then use the newer clip.
        clip = musicMp3Source;

        VideoUrlUtils.resolveVideoUrl(clip.getMp3Url(), new VideoUrlUtils.ResolveCallback() {
            @Override
            public void onMessage(final String path) {
                // Every resolver result is handled on the main thread, where the player and clip
                // are otherwise changed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a resolved path the current player is released and the path is handed
                        // to the callback; nothing plays here.
                        releasePlayer();
                        if (callback != null) {
                            callback.onDownloaded(path);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        releasePlayer();
                        if (callback != null) {
                            callback.onFailed();
                        }
                        ToastUtils.show(MyApplication.getContext(), "网络异常，请稍后再试");
                    }
                });
            }

            @Override
            public void onRedirect(String ps) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (clip == null) {
                            return;
                        }

                        if (callback != null) {
                            callback.onReady();
                        }

                        // Plays the clip's own path and range, not the string passed to
                        // onRedirect.
                        startPlay(clip.getMp3Path(),
                                clip.getMp3StartTime(),
                                clip.getMp3EndTime());
                    }
                });
            }
        });
    }

    private void startPlay(String path, long upsurgeStartTime, long upsurgeEndTime) {

        if (KGLog.isDebug()) {
            KGLog.d(tag, "startPlay :" + path  +" upsurgeStartTime:"+upsurgeStartTime+"  upsurgeEndTime:"+upsurgeEndTime);
        }

        // Focus is requested and onStart sent before the old player is released, so listeners get
        // onStart even if player setup then throws.
        if (playbackGuard != null) {
            playbackGuard.requestFocus();
        }
        if (listeners != null) {
            for (PlaybackListener listener : listeners.keySet()) {
                listener.onStart(clip);
            }
        }
        releasePlayer();

        try {
            // The range is stored before preparing so onPrepared and the timer can read it.
            seekPosition = upsurgeStartTime;
            endTime = upsurgeEndTime;
            player = new AudioPlayer();// 初始化播放器
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDisplay(null);

            setupPlayerListeners();

            player.prepareAsync();
            // Set after prepareAsync so resume() cannot call start() on a player that is still
            // preparing.
            isBuffering = true;
            isPausedByUser = false;
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
            isBuffering = false;
            isPausedByUser = false;
        }
    }

    private void setupPlayerListeners() {

        // 注册MediaPlayer启动监听
        player.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(SingMediaPlayer player) {
                // Start, then seek to the range start, then start the timer, so the first tick
                // sees a position inside the range.
                player.start();
                isBuffering = false;
                isPausedByUser = false;


                // 如果设置了选区,则跳转到开始位置
                seekToStartPosition();
                startProgressTimer();
                if (listeners != null) {
                    for (PlaybackListener listener : listeners.keySet()) {
                        listener.onPrepared(player, clip);
                    }
                }
            }
        });

        // 注册MediaPlayer结束监听
        player.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(SingMediaPlayer player) {
                isBuffering = false;
                isPausedByUser = false;

                if (listeners != null) {
                    for (PlaybackListener listener : listeners.keySet()) {
                        listener.onCompletion(player, clip);
                    }
                }
            }
        });

        // 注册MediaPlayer出错监听
        player.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(SingMediaPlayer player, int what, int extra) {
                isBuffering = false;
                isPausedByUser = false;

                if (listeners != null) {
                    for (PlaybackListener listener : listeners.keySet()) {
                        listener.onError(player, what, extra, clip);
                    }
                }
                return true;
            }
        });

        // 注册MediaPlayer消息监听
        player.setOnInfoListener(new SingMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(SingMediaPlayer player, int what, int extra) {
                if (KGLog.isDebug()) {
                    KGLog.d("abc onInfo  what :" + what + "  extra: " + extra);
                }
                switch (what) {
                    case 701: // 开始缓冲
                        isBuffering = true;
                        isPausedByUser = false;
                        break;
                    case 702: // 缓冲结束
                        isBuffering = false;
                        isPausedByUser = false;
                        break;
                }
                return false;
            }
        });

    }


    private void seekToStartPosition() {
        // A negative start, or one at or past the duration, is ignored, so playback stays
        // where it is. With a start of 0 the loop-back in the timer seeks to the track start.
        if (seekPosition >= 0 && seekPosition < player.getDuration()) {
            player.seekTo((int) seekPosition);
        }
    }

    private void startProgressTimer() {

        // Disposing the previous timer keeps repeated prepares from leaving two timers that seek
        // the same player.
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }

        // Ticks every second on a new thread. releasePlayer does not stop it; only a new timer or
        // stop() does, and ticks with no player do nothing.
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        progressDisposable = disposable;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // The check is posted to the main thread, where the player field is set
                        // and released.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null) {
                                    long currentPosition = player.getCurrentPosition();
                                    if (KGLog.isDebug()) {
                                        KGLog.d("currentPosition ："+currentPosition+"  upsurgeEndTime: "+endTime);
                                    }
                                    // Example: range 30000 to 45000; a tick reading 46000 seeks
                                    // back to 30000, so playback can run up to about one tick past
                                    // endTime before it jumps back.
                                    if (currentPosition > endTime) {
                                        seekToStartPosition();
                                    }
                                }
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (KGLog.isDebug()) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Acts only while playing, so a pause during preparing or buffering does nothing and sends no
     * onPause.
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            isBuffering = false;
            isPausedByUser = true;

            if (playbackGuard != null) {
                playbackGuard.abandonFocus();
            }

            if (listeners != null) {
                for (PlaybackListener listener : listeners.keySet()) {
                    listener.onPause(clip);
                }
            }
        }
    }

    public void resume() {
        // Calls start() only while the player is not playing and not preparing or buffering.
        if (player != null && !isBuffering && !player.isPlaying()) {
            player.start();
            isBuffering = false;
            isPausedByUser = false;
            // Focus is taken again on resume; listeners get no callback here, unlike in pause().
            if (playbackGuard != null) {
                playbackGuard.requestFocus();
            }
        }
    }

    public void stop() {
        // Listeners are dropped first, so later player callbacks reach nobody and callers must
        // register again through addListener.
        listeners.clear();
        isBuffering = false;
        isPausedByUser = false;
        // Clearing the clip makes a pending redirect callback return before starting playback.
        clip = null;
        releasePlayer();
        if (playbackGuard != null) {
            playbackGuard.abandonFocus();
        }

        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }
        progressDisposable = null;
    }

    /**
     * Public, so callers can free the player without clearing listeners, clip or the timer; the
     * timer keeps ticking with no effect until it is stopped.
     */
    public void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * A key already present is ignored. Dispatch calls the first argument; the second is stored as
     * the map value.
     */
    public void addListener(PlaybackListener listener,PlaybackListener listenerNew) {
        synchronized (this) {
            if (listeners != null && !listeners.containsKey(listener)) {
                listeners.put(listener,listenerNew);
            }
        }
    }



    /**
     * Results of playClip, all delivered on the main thread: onDownloaded after the player is
     * released, onReady just before playback starts, and onFailed after release, followed by a
     * toast.
     */
    public interface PrepareCallback{

        void onDownloaded(String path);

        void onReady();

        void onFailed();
    }

    /**
     * Player events sent to every registered listener with the current clip; onStart comes before
     * preparing, and onPrepared comes after the seek to the range start.
     */
    public interface PlaybackListener {

        void onStart(MusicMp3Source clip);

        void onPause(MusicMp3Source clip);

        void onCompletion(SingMediaPlayer player, MusicMp3Source clip);

        boolean onError(SingMediaPlayer mp, int what, int extra, MusicMp3Source clip);

        void onPrepared(SingMediaPlayer mp, MusicMp3Source clip);

    }
}
