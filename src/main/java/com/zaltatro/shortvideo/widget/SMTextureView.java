/*
 * Wraps SVPlayerView as a short-video player that reloads its source on some errors, tracks how
 * long it has actually played, and forwards player and surface callbacks to at most one
 * PlayController. setDataSource builds a DataSource with video-only output and an external clock,
 * so seekPlayback sets the shown frame through setClockPts. Start, pause and stop fold the running
 * segment into playedMs, and each new source zeroes that time and clears the prepared flag.
 * Listeners are installed in the constructor and again on attach, and removed on detach.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.video.route.VideoRouter;

public class SMTextureView extends SVPlayerView {
    private static int sNextViewId = 0;

    /** Tells the player views apart in the logs. */
    private final int viewId = ++sNextViewId;

    /**
     * Set by decode error 20 and spent by the very next setDataSource call, which clears it again.
     */
    private boolean forceSoftware = false;//解码错误后,强制软解
    /**
     * Counts reloads for errors 1, 4 and 10; it is zeroed only in initListeners, which the
     * constructor runs.
     */
    private int retryCount = 0;//错误重试次数

    /**
     * 是否可以加载下一个视频，从窗口移除时重置为true
     */
    private boolean canLoadNext = true;

    /**
     * 播放时长 (ms)
     */
    private long playedMs;

    /**
     * 标识播放器是否已就绪(onPrepared)
     */
    private boolean prepared = false;

    /**
     * Last path given to setDataSource(String); error reloads use it again and isCachedSource
     * looks it up.
     */
    private String sourcePath;

    /**
     * 最近一次调用startPlay() 的时间戳 (ms)
     */
    private long startTimeMs;


    /**
     * Only surface updates reach the controller; availability and destruction are ignored here.
     */
    private IPlayerView.ISurfaceUpdateListener surfaceListener = new IPlayerView.ISurfaceUpdateListener() {
        @Override
        public void onSurfaceAvailable() {

        }

        @Override
        public void onSurfaceUpdate() {
            if (playController != null) {
                playController.onSurfaceUpdate(SMTextureView.this);
            }
        }

        @Override
        public void onSurfaceDestory() {

        }
    };

    /**
     * 播放状态监听器
     */
    private EmptyPlayerListener playerListener = new EmptyPlayerListener() {
        @Override
        public boolean onError(IVideoPlayer player, int errorType, int libErrorCode) {
            // Every error is first reported to the controller as buffering started, before the
            // reload decision.
            if (playController != null) {
                playController.onBufferingChanged(SMTextureView.this, true);
            }//出错停止

            // Errors 1, 10 and 4 reload the same path while retryCount is at most 2, so counting
            // from 0 there are three reloads and the fourth such error falls through to return
            // false. Error 20 reloads with hardware decoding off and is not counted. Each reload
            // goes through setDataSource, which clears prepared and the played time.
            switch (errorType) {
                case 1://MPSession 开启失败
                case 10:// 数据源不存在
                case 4://数据读取失败
                    if (retryCount <= 2) {
                        retryCount += 1;
                        setDataSource(sourcePath);
                        return true;
                    }
                    break;
                case 20://硬件解码 -> 强制软解
                    forceSoftware = true;
                    setDataSource(sourcePath);
                    return true;
            }
            return false;
        }

        @Override
        public void onInfo(IVideoPlayer player, int what, int ext) {
            super.onInfo(player, what, ext);

            // Info codes 2 and 3 become buffering start and end for the controller; other codes
            // are dropped.
            notifyBufferState(what, ext);
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer player) {
            super.onFirstFrameRender(player);
            if(playController!=null){
                playController.onFirstFrameRender(SMTextureView.this);
            }
        }

        @Override
        public void onSeekComplete(IVideoPlayer player) {
            super.onSeekComplete(player);
            if (playController != null) {
                playController.onSeekComplete(SMTextureView.this);
            }
        }

        @Override
        public void onCompletion(IVideoPlayer player) {
            super.onCompletion(player);
            if (playController != null) {
                playController.onCompletion(SMTextureView.this);
            }
        }

        @Override
        public void onPrepared(IVideoPlayer mp) {
            super.onPrepared(mp);
            // Set before the controller is told, so its onPrepared handler already passes the
            // isPrepared checks in seekPlayback.
            prepared = true;
            if (playController != null) {
                playController.onPrepared(SMTextureView.this);
            }
        }
    };

    public SMTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners(context);
    }

    /**
     * Run only from the constructor: clears the decoder fallback and the retry count and installs
     * both listeners.
     */
    private void initListeners(Context context) {
        forceSoftware = false;
        retryCount = 0;
        setPlayerListener(playerListener);
        setSurfaceUpdateListener(surfaceListener);
    }

    /**
     * Installs the listeners again because onDetachedFromWindow removes them; a detached and
     * reattached view would otherwise get no callbacks.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPlayerListener(playerListener);
        setSurfaceUpdateListener(surfaceListener);
    }

    /**
     * Drops the listeners so a detached view gets no player or surface callbacks.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setPlayerListener(null);
        setSurfaceUpdateListener(null);
        canLoadNext = true;
    }

    /**
     * 停止播放并解除播放状态监听
     */
    public void release() {
        // Stopping first folds the running segment into playedMs; the controller is then dropped
        // so no later callback reaches it.
        stopPlay();
        setSMPlayController(null);
    }

    public boolean isCanLoadNext() {
        return canLoadNext;
    }

    public void setCanLoadNext(boolean canLoadNext) {
        this.canLoadNext = canLoadNext;
    }

    /**
     * @return 是否已就绪
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Hardware decoding follows the router's player config unless the last error forced software,
     * and that override is used up by this call. The external clock pairs with setClockPts in
     * seekPlayback.
     */
    public void setDataSource(String pathOrUri) {
        this.sourcePath = pathOrUri;
        DataSource dataSource = new DataSource();
        dataSource.setPath(pathOrUri);
        if (forceSoftware) {//强制软解
            dataSource.setUseHardware(false);
            forceSoftware = false;
        } else {//是否用硬件解码
            dataSource.setUseHardware(VideoRouter.getInstance().playerConfig.isHardwareDecode());
        }
        dataSource.setPlayVideoOnly(true);
        dataSource.setUserExternalClock(true);
        this.setDataSource(getContext(), dataSource);
    }

    /**
     * Every new source, error reloads included, starts with zero played time and not prepared.
     */
    @Override
    public synchronized void setDataSource(Context context, DataSource dataSource) {
        super.setDataSource(context, dataSource);
        resetPlayedTime();
        prepared = false;//重置标识
    }

    private void resetPlayedTime() {
        startTimeMs = 0;
        playedMs = 0;
    }

    /**
     * 累计播放时间
     */
    private void accumulatePlayedTime() {
        // A startTimeMs of 0 means no segment is running. Example: started at 10000 and paused at
        // 13500 adds 3500 ms and marks no segment running, so a second pause adds nothing.
        if (startTimeMs > 0) {
            playedMs += SystemClock.elapsedRealtime() - startTimeMs;
            startTimeMs = 0;
        }
    }

    /**
     * @param playTimeMs      外部时钟的目标时间戳 (ms)
     * @param resumeIfStopped true:已就绪时开始播放
     */
    public void seekPlayback(long playTimeMs, boolean resumeIfStopped) {
        if (LogUtil.DEBUG) {
            LogUtil.debug("status: " + getPlayState() + ",needStart=" + resumeIfStopped + ",prepared=" + prepared);
        }

        // Playback resumes only once prepared; before that the call just moves the clock.
        if (resumeIfStopped && isPrepared()) {
            startPlay();
        }

        // The duration is used only when prepared. Example: duration 15000 and target 20000 give
        // 14800, 200 ms before the end; a duration under 200 ms gives a negative target, which the
        // next check skips.
        if (playTimeMs > getPlayDurationMs() && isPrepared()) {
            playTimeMs = getPlayDurationMs() - 200;
        }

        if (playTimeMs >= 0) {
            //外部时钟到视频指定帧
            setClockPts(playTimeMs);
        }
    }

    /**
     * Folds any running segment in before taking the new timestamp, so calling startPlay while
     * already playing keeps the time played so far.
     */
    @Override
    public synchronized void startPlay() {
        super.startPlay();
        accumulatePlayedTime();
        startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void pausePlay() {
        super.pausePlay();
        accumulatePlayedTime();
    }

    /**
     * Also clears prepared, so seekPlayback will not restart playback until onPrepared comes
     * again.
     */
    @Override
    public synchronized void stopPlay() {
        super.stopPlay();
        accumulatePlayedTime();
        prepared = false;
    }

    /**
     * @return 累计播放时长
     */
    public long getPlayTimeMs() {
        // Adds the running segment without changing state. Example: playedMs 3500 and a start 2000
        // ms ago give 5500.
        long runningMs = startTimeMs > 0 ? SystemClock.elapsedRealtime() - startTimeMs : 0;
        return playedMs + runningMs;
    }

    private void notifyBufferState(int infoType, int infoExter) {
        if (infoType == 2) {//开始缓冲
            if (playController != null) {
                playController.onBufferingChanged(this, true);
            }
        } else if (infoType == 3) {//缓冲结束
            if (playController != null) {
                playController.onBufferingChanged(this, false);
            }
        }
    }

    /**
     * Every callback checks this for null, so setting null mutes them all.
     */
    private PlayController playController;

    /**
     * 播放状态监听
     */
    public interface PlayController {

        /**
         * 缓冲状态变化
         *
         * @param smTextureView
         * @param isBuffering
         */
        void onBufferingChanged(SMTextureView smTextureView, boolean isBuffering);

        /**
         * 跳转完成
         *
         * @param smTextureView
         */
        void onSeekComplete(SMTextureView smTextureView);

        /**
         * 画面更新
         *
         * @param smTextureView
         */
        void onSurfaceUpdate(SMTextureView smTextureView);

        /**
         * 数据源就绪
         *
         * @param smTextureView
         */
        void onPrepared(SMTextureView smTextureView);

        /**
         * 开始播放第一帧画面
         *
         * @param smTextureView
         */
        void onFirstFrameRender(SMTextureView smTextureView);

        /**
         * 播放结束
         */
        void onCompletion(SMTextureView smTextureView);
    }

    /**
     * 设置播放状态监听器
     *
     * @param playController
     */
    public void setSMPlayController(PlayController playController) {
        this.playController = playController;
    }

    /**
     * True only when this view is its parent's last child, the one a ViewGroup draws last; false
     * when there is no parent.
     */
    public boolean isTopmostChild() {
        boolean ret = false;
        ViewGroup container = ((ViewGroup) getParent());
        if (container != null) {
            int childCount = container.getChildCount();
            if (childCount > 0 && container.indexOfChild(this) == childCount - 1) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean isCachedSource() {
        return MediaDownload.getProxy().isCached(sourcePath);
    }

    /**
     * No-op defaults so the listener above overrides just the callbacks it uses; onError here
     * returns false.
     */
    private static class EmptyPlayerListener implements IMediaPlayerListener {

        @Override
        public void onPrepared(IVideoPlayer mp) {

        }

        @Override
        public void onSeekComplete(IVideoPlayer mp) {

        }

        @Override
        public void onCompletion(IVideoPlayer mp) {

        }

        @Override
        public void onStopped(IVideoPlayer mp) {

        }

        @Override
        public void onBufferingStart(IVideoPlayer player, int bufferingCode, int bufferingParam) {

        }

        @Override
        public void onBufferingUpdate(IVideoPlayer player, int percent) {

        }

        @Override
        public void onBufferingEnd(IVideoPlayer player, int bufferingCode) {

        }

        @Override
        public boolean onError(IVideoPlayer mp, int errorCode, int libErrorCode) {
            return false;
        }

        @Override
        public void onInfo(IVideoPlayer player, int what, int extra) {

        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer mp) {

        }

        @Override
        public void onFirstFrameRender(IVideoPlayer mp) {

        }

    }

    public int getSVPlayerViewID() {
        return viewId;
    }
}
