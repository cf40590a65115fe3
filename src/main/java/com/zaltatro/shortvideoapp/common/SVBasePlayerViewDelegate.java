/*
 * Base for a screen that owns one SVPlayerView: attachView asks the subclass to create it and
 * binds the player and surface listeners, and onDestroy unbinds them. Player callbacks that arrive
 * off the main thread are posted to messageHandler as codes and replayed through handleMessage, so
 * the overridable hooks do not run on the player's thread. playerReady is set in onPrepared and
 * cleared when the surface goes or markNotReady is called, and it gates start and pause. Between
 * onStart and onStop a phone-call listener pauses playback when a call becomes active and resumes
 * it when calls go idle.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.handler.WeakHandler;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * desc:播放器的管理
 */
public abstract class SVBasePlayerViewDelegate
        extends BaseDelegate
        implements Handler.Callback,
        PlayerStateCallback, PhoneCallListener.CallStateListener {

    private SVPlayerView playerView;
    /**
     * Play position saved on pause and on error, and reset to 0 on completion and on destroy.
     */
    protected long seekPositionMs;
    /**
     * Created with the delegate; it only listens between onStart and onStop.
     */
    private PhoneCallListener phoneCallListener = new PhoneCallListener(getActivity(), this);
    private WeakHandler messageHandler = new WeakHandler(this);

    /**
     * Set at most once per surface: onPlayStarted fires on the first surface update seen while the
     * play state is 2 or 3, and later updates are ignored until the surface is destroyed.
     */
    private boolean surfaceReady;

    protected boolean playerReady = false;//初始化状态是没播放准备好


    //首帧绘制回调
    private IPlayerView.ISurfaceUpdateListener surfaceListener = new IPlayerView.ISurfaceUpdateListener() {
        @Override
        public void onSurfaceUpdate() {
            if (!surfaceReady) {
                if (onScreenOff()) {
                    surfaceReady = true;
                    onSurfaceReady();
                }
            }
        }

        @Override
        public void onSurfaceAvailable() {

        }

        @Override
        public void onSurfaceDestory() {
            // Losing the surface also drops readiness, so play and pause are ignored until
            // onPrepared runs again.
            surfaceReady = false;
            playerReady = false;
            onSurfaceDestroyed();
        }
    };
    private IMediaPlayerListener playerListener = new IMediaPlayerListener() {
        @Override
        public void onPrepared(IVideoPlayer iPlayer) {
            Logger.debug("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                SVBasePlayerViewDelegate.this.onPrepared();
            } else {
                // Code 4 is replayed as onPrepared by handleMessage; codes 2, 3 and 5 below map to
                // completion, error and seek-complete in the same way.
                messageHandler.sendMessage(obtainMessage(4));
            }
        }

        @Override
        public void onBufferingStart(IVideoPlayer iPlayer, int mediaType, int bufferType) {

        }

        @Override
        public void onBufferingUpdate(IVideoPlayer iPlayer, int percent) {

        }

        @Override
        public void onBufferingEnd(IVideoPlayer iPlayer, int mediaType) {

        }

        @Override
        public boolean onError(IVideoPlayer iPlayer, int what, int extra) {
            Logger.debug("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                SVBasePlayerViewDelegate.this.onPlayError(what, extra);
            } else {
                // what and extra travel in arg1 and arg2 and come back as onPlayError's arguments.
                messageHandler.sendMessage(obtainMessage(3, what, extra));
            }
            return true;
        }

        @Override
        public void onStopped(IVideoPlayer iPlayer) {

        }

        @Override
        public void onCompletion(IVideoPlayer iPlayer) {
            Logger.debug("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPlaybackCompleted();
            } else {
                messageHandler.sendMessage(obtainMessage(2));
            }
        }

        @Override
        public void onInfo(IVideoPlayer iPlayer, int what, int extra) {

        }

        @Override
        public void onSeekComplete(IVideoPlayer iPlayer) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                SVBasePlayerViewDelegate.this.onSeekComplete();
            } else {
                messageHandler.sendMessage(obtainMessage(5));
            }
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer iPlayer) {

        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer iPlayer) {

        }
    };

    public SVBasePlayerViewDelegate(Activity activity) {
        super(activity);

    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        playerView = createPlayerView();

        bindListeners();
    }

    /**
     * Turns each code back into its hook; unknown codes are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                onSurfaceReady();
                break;
            case 2:
                onPlaybackCompleted();
                break;
            case 3:
                onPlayError(msg.arg1, msg.arg2);
                break;
            case 4:
                onPrepared();
                break;
            case 5:
                onSeekComplete();
                break;
            default:
                break;
        }
        return false;
    }

    public void markNotReady() {
        playerReady = false;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (phoneCallListener != null) {
            phoneCallListener.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (phoneCallListener != null) {
            phoneCallListener.stopListening();
        }
    }


    /**
     * Clears the saved position, since playback reached its end.
     */
    public void onPlaybackCompleted() {

        seekPositionMs = 0;
    }

    /**
     * By default a ready surface counts as playback started.
     */
    public void onSurfaceReady() {
        onPlayStarted();
    }

    public void onSeekComplete() {

    }

    /** The surface is gone; the delegate is no longer ready until the next prepare. */
    public void onSurfaceDestroyed() {
    }

    /** Shows the still cover over the player; a delegate with a cover shows it here. */
    public void showCover() {
    }

    public void onPrepareStart() {
    }

    public void onRenderStart() {

    }

    public void onPlayStarted() {
    }

    /**
     * Opens the gate that onStartPlay and onPausePlay check.
     */
    public void onPrepared() {
        playerReady = true;
    }

    public boolean isPlayerReady() {

        return playerReady;
    }

    /**
     * Saves where playback stopped so a subclass can resume from seekPositionMs.
     */
    public void onPlayError(int what, int extra) {
        Logger.debug("licx", "errorPlay() called with: what = [" + what + "], extra = [" + extra + "]");
        if (playerView != null) {
            seekPositionMs = playerView.getPlayPositionMs();
        }
    }

    @Override
    public void onCallIdle() {
        // Resumes only a player that reports it is pausing, so a call ending never starts a player
        // that was stopped or never started.
        if (playerView != null && playerView.isPausing()) {
            onStartPlay();
        }
    }

    @Override
    public void onCallActive() {

        onPausePlay();
    }

    public void onStartPlay() {
        // Ignored until onPrepared has marked the player ready.
        if (playerView != null && isPlayerReady()) {
            playerView.startPlay();
        }
    }

    /**
     * Like onStartPlay, this does nothing until onPrepared; when it pauses it records the position
     * for a later resume.
     */
    public void onPausePlay() {
        if (playerView != null && isPlayerReady()) {
            playerView.pausePlay();
            seekPositionMs = playerView.getPlayPositionMs();
            Logger.debug("licx", "pausePlay: mSeekPosition " + seekPositionMs);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding detaches both listeners so player callbacks no longer reach this delegate.
        unbindListeners();
        seekPositionMs = 0;
    }

    public abstract SVPlayerView createPlayerView();

    /**
     * Does nothing if createPlayerView returned null; attachView calls it right after the view is
     * created.
     */
    public void bindListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(playerListener);
            playerView.setSurfaceUpdateListener(surfaceListener);
        }
    }

    public void unbindListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(null);
            playerView.setSurfaceUpdateListener(null);
        }
    }


    //播放状态为 2 或 3 时返回 true
    private boolean onScreenOff() {
        // Returns false when there is no player view.
        if (playerView != null) {
            int state = playerView.getPlayState();
            if (state == 2 || state == 3) {
                return true;
            }
        }

        return false;
    }
}
