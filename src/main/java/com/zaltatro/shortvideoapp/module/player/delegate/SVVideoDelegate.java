/*
 * Drives one short-video page's player: attachView binds the views, openPlayer prepares the
 * current opus URL, and lifecycle, visibility and bus events start, pause or stop playback. Cover
 * and loading-bar changes go through messages on mainHandler, so the last request wins. Player
 * callbacks feed first-frame, load and per-stream buffering timings into ApmParamsBuilder
 * instances, and onPlaybackStop reports them at most once per opened video. Watch time gathered on
 * the OpusInfo between recordPlayStart and recordPlayDuration goes out as statistics events and,
 * through reportPlayTime, to the server. After 3 seconds of playback the next video is preloaded,
 * at once if this URL is cached, otherwise when its download reaches 100.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.AnimUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.utils.DecodeModeConfig;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.effect.SvPreloadManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.event.IntValueEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerRestartEvent;
import com.zaltatro.shortvideoapp.module.player.event.ShareContentEvent;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.protocol.ViewReportProtocol;
import com.zaltatro.shortvideoapp.module.player.share.ApmParamsBuilder;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.MessageContract;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.Arrays;

/**
 * 视频播放代理类，负责渲染和播放控制
 */
public class SVVideoDelegate extends HandlerPlayerDelegate implements View.OnClickListener, MessageContract.MessageView<MessageContract.MessagePresenter> {
    private static final String TAG = "SVVideoDelegate";

    /**
     * The three views are looked up in attachView and stay null until then, which is why most
     * methods check playerView first.
     */
    private SVPlayerView playerView;
    private SVResizeImageView coverImage;
    private View loadingView;

    /**
     * Stays empty until openPlayer copies the opus URL. updateOpus compares against it to spot a
     * new video, and startPlayer and tryStartPreload do nothing while it is empty.
     */
    private String playUrl = "";
    private long duration;//视频总时长
    private boolean viewAttached = false;//是否已经绑定界面
    private boolean pendingReopen = false;//是否要重新打开播放器
    /**
     * Reset only when updateOpus sees a different URL. handleError retries while this is <= 2:
     * values 0, 1 and 2 each reopen, and 3 stops, so one URL gets at most three retries.
     */
    private int errorRetryCount = 0;//出错重试次数
    private ValueAnimator loadingAnimator;
    /**
     * True means the loading bar should stop at the end of its current sweep. UI_HIDE_LOADING sets
     * it and startLoadingAnimation clears it.
     */
    private boolean loadingFinished = true;
    /**
     * Full bar width in pixels; attachView sets it to the screen width.
     */
    private float loadingBarWidth;
    /**
     * Set only when the server accepts a report. Once set, reportPlaySession skips its fallback
     * report.
     */
    private boolean playReported = false;//当前视频是否已上报播放时长
    /**
     * Blocks overlapping reportPlayTime calls. Any response, success or failure, clears it.
     */
    private boolean reportInFlight = false;//当前视频正在上报播放时长
    private long playPositionMs;//视频播放的进度
    private int currentStreamType;
    /**
     * Created in each attachView. Its bufferingReady and canStartTiming flags decide whether the
     * load-time and first-frame timers start.
     */
    private PlayerApmReporter playbackReporter;
    /**
     * Starts from the global decode setting. Error 20 in handleError turns it off here and
     * globally before reopening.
     */
    private boolean hardwareDecode;
    private boolean coverHidden = false; //封面是否已经隐藏
    /**
     * Once true, buffering events stop updating the counters. openPlayer resets it for each newly
     * opened source.
     */
    private boolean playedToEnd = false;//是否已经播放到视频结束
    /**
     * Set by onPlaybackStop after its first report and cleared by openPlayer, so one opened video
     * reports its stats at most once. It also freezes the buffering counters.
     */
    private boolean apmReported = false;//是否已经上报
    /**
     * Reset only in attachView. onPlaybackStop reports stats only after this is true.
     */
    private boolean firstFrameRendered;//第一帧是否已经渲染
    /**
     * onPlaybackStop compares the start counts with the matching success counts to tell the
     * reporter whether every stall ended. resetBufferStats zeroes all four.
     */
    private int videoBufferingCount = 0;//video卡顿次数
    private int audioBufferingCount = 0;//audio卡顿次数
    private int videoBufferSuccessCount = 0;//video缓冲结束次数
    private int audioBufferSuccessCount = 0;//audio缓冲结束次数
    /**
     * playStats collects the datetime and loadtime timers and the request params. The audio and
     * video builders each time one stall on buf_time and are cleared after every report.
     */
    private ApmParamsBuilder playStats;
    private ApmParamsBuilder audioBufferStats;
    private ApmParamsBuilder videoBufferStats;
    /**
     * The host's PlayerController service. Music-style mode blocks startPlayer, and getFrom
     * supplies the source field of the play-duration event.
     */
    private PlayerController playConfig;
    /**
     * False only after a ShareContentEvent opens the player early, so onPlayerPrepared prepares
     * but does not start. setShowing turns it back to true.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Holds the downloadSpeed value from downloadListener. While it stays -1, onPlaybackStop
     * leaves out file_rate.
     */
    private float downloadProgress = -1;
    /**
     * Only written by setPageIndex and read in log lines.
     */
    private int currentIndex = -1;//所在页的位置

    /**
     * Receives command 1 from sendShareType. While it is null, no command is sent.
     */
    private MessageContract.MessagePresenter presenter;

    public SVVideoDelegate(Activity activity, ComponentHost host) {
        // Field initializers such as containerDimen run after super(activity) returns and before
        // the lines below, so they can already call getActivity.
        super(activity);
        playConfig = host.getService(PlayerController.class);
        hardwareDecode = DecodeModeConfig.isDecodeModeEnabled();
    }

    /**
     * 播放过程中回调处
     */
    private IPlayerView.ISurfaceUpdateListener surfaceListener = new IPlayerView.ISurfaceUpdateListener() {
        // Each surface update rechecks the preload rule. preloadTriggered makes the rule act once
        // per attachView.
        @Override
        public void onSurfaceUpdate() {
            tryStartPreload();
        }

        // Show the cover again once the surface goes away. Only a rendered first frame hides it.
        @Override
        public void onSurfaceDestory() {
            setCoverVisible(true);
            if (opusInfo != null) {
                Logger.debug(TAG, "---onSurfaceDestory link -> " + opusInfo.getPlayUrl() + " mPlayerView = " + playerView);
            }
        }

        @Override
        public void onSurfaceAvailable() {
        }
    };

    /**
     * Fires once playback passes 3000 ms. At 2500 ms nothing happens; at 3100 ms the flag is set,
     * and the code then either goes straight to the next preload because this URL is cached, or
     * registers downloadListener, which triggers that preload when progress reaches 100.
     */
    private void tryStartPreload() {
        if (playerView != null && preDownloadEnabled && playerView.getPlayPositionMs() > 3000 && !TextUtils.isEmpty(playUrl) && !preloadTriggered) {
            // Set before the cache check, so later surface updates never register the listener a
            // second time.
            preloadTriggered = true;
            if (MediaDownload.getProxy().isCached(playUrl)) {
                Logger.debug("SVPreLoadMgr", " isCached: url=" + playUrl);
                stopPreload();
            } else if (downloadListener != null) {
                MediaDownload.getProxy().registerProgressListener(downloadListener, playUrl);
            }
        }
    }

    /**
     * 发送当前分享模式
     */
    private void sendShareType() {
        // Only an opus in isABShareMode sends anything. arg1 carries the share type taken from the
        // opus.
        if (opusInfo != null && opusInfo.isABShareMode() && presenter != null) {
            Message msg = Message.obtain();
            msg.arg1 = OpusInfo.SvBizExtend.getShareType(opusInfo);
            presenter.handleCommand(1, msg);
        }
    }

    private IMediaPlayerListener playerListener = new IMediaPlayerListener() {
        @Override
        public void onStopped(IVideoPlayer player) {

        }

        // Ends the datetime timer that reportFirstFrameTime started, tells the reporter state 1,
        // and then hides the loading bar and the cover.
        @Override
        public void onFirstFrameRender(IVideoPlayer player) {//结束计时
            Logger.debug(TAG, "OnFirstFrameRender mPageIndex -> " + currentIndex);
            if (playbackReporter != null) {
                playbackReporter.onPlayStateChanged(1);
            }
            firstFrameRendered = true;
            playStats.markEnd("datetime");
            onFirstFrameRendered();
        }

        // Ends the loadtime timer that recordLoadTime started.
        @Override
        public void onFirstFrameDemux(IVideoPlayer player) {//结束 loadtime 计时
            playStats.markEnd("loadtime");
        }


        @Override
        public void onBufferingUpdate(IVideoPlayer player, int percent) {

        }

        @Override
        public void onSeekComplete(IVideoPlayer player) {
        }

        // Stores the duration for scheduleHalfwayCheck and records the source type as para1.
        // onPlayerPrepared then decides whether to start playback.
        @Override
        public void onPrepared(IVideoPlayer player) {
            Logger.debug(TAG, "onPrepared mIsPageVisible -> " + isShowing + " isPause -> " + isPause() + " mPageIndex -> " + currentIndex);
            if (player != null) {
                // With a null player, duration keeps the value from the previous source.
                duration = player.getPlayDurationMs();
            }
            if (playbackReporter != null) {
                playbackReporter.reportBitRate(player);
            }
            playStats.putParam("para1", "" + PlayerApmReporter.resolveSourceType(player));
            onPlayerPrepared();
        }

        @Override
        public void onCompletion(IVideoPlayer player) {
            Logger.debug(TAG, "PlayController->onCompletion mPageIndex -> " + currentIndex);
            onPlayerCompletion();
        }

        // Returns handleError's result: true when the delegate reopened the player itself, false
        // otherwise.
        @Override
        public boolean onError(IVideoPlayer player, int what, int extra) {
            Logger.debug(TAG, "onError what -> " + what + " mPageIndex -> " + currentIndex);
            if (playbackReporter != null) {
                playbackReporter.onPlayStateChanged(2);
            }
            return SVVideoDelegate.this.handleError(what, extra);
        }

        @Override
        public void onInfo(IVideoPlayer player, int what, int extra) {
            Logger.debug(TAG, "onInfo mPageIndex -> " + currentIndex + " what -> " + what + " extra -> " + extra);
            SVVideoDelegate.this.handleInfo(what, extra);
        }

        @Override
        public void onBufferingStart(IVideoPlayer player, int streamType, int bufType) {
            handleBufferingStart(streamType, bufType);
        }

        @Override
        public void onBufferingEnd(IVideoPlayer player, int streamType) {
            handleBufferingEnd(streamType);
        }
    };

    /**
     * Index 0 holds the width and index 1 the height. Screen size is the default until
     * setPlayerDimen writes over it in place.
     */
    private int[] containerDimen = DisplayUtils.getScreenSize(getActivity());

    /**
     * The position of the page this player belongs to.
     */
    public void setPageIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * The array is rebuilt from screen size if it is null, then written. If attachView has not run
     * yet, applyPlayerDimen returns early and attachView applies the size later.
     */
    public void setPlayerDimen(int width, int height) {
        if (containerDimen == null) {
            containerDimen = DisplayUtils.getScreenSize(getActivity());
        }
        containerDimen[0] = width;
        containerDimen[1] = height;
        applyPlayerDimen();
    }

    private void applyPlayerDimen() {
        if (playerView == null || containerDimen == null) {
            return;
        }
        Logger.debug(TAG, " PlayerViewContainerDimen =" + Arrays.toString(containerDimen));
        // The cover uses a 9 by 16 source size until its bitmap arrives. After that,
        // setCoverImage's callback passes the bitmap's own width and height.
        coverImage.setResizeParams(4, containerDimen[0], containerDimen[1], 9, 16);
        playerView.setContainerDimen(4, containerDimen[0], containerDimen[1]);
        playerView.requestLayout();
    }

    /**
     * Read again from dk_sv_pre_download_enable on every openPlayer; the default of 1 means
     * enabled.
     */
    private boolean preDownloadEnabled = true;
    /**
     * Cleared in attachView. onDestroy also reads it, because downloadListener can only have been
     * registered after this was set.
     */
    private boolean preloadTriggered;

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the reporter and the three stat builders before any open can use them.
     * applyPlayerDimen comes last because it needs both playerView and coverImage.
     */
    @Override
    public void attachView(View mainView) {
        super.attachView(mainView);
        coverImage = (SVResizeImageView) mainView.findViewById(R.id.fx_sv_player_first_frame);//开始播放后才隐藏

        loadingView = mainView.findViewById(R.id.fx_sv_line_loading);
        loadingBarWidth = DisplayUtils.getScreenWidth(getActivity());

        playerView = (SVPlayerView) mainView.findViewById(R.id.fx_sv_player_play_view);

        playbackReporter = new PlayerApmReporter();
        viewAttached = true;
        preloadTriggered = false;
        firstFrameRendered = false;
        playStats = new ApmParamsBuilder();
        audioBufferStats = new ApmParamsBuilder();
        videoBufferStats = new ApmParamsBuilder();
        applyPlayerDimen();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug(TAG, "onResume  mPageIndex -> " + currentIndex);
        // A page that is hidden or not yet attached stays untouched. After an IntValueEvent it is
        // reopened; otherwise it resumes and restarts the watch-time clock.
        if (isShowing && viewAttached) {
            if (pendingReopen) {
                Logger.debug(TAG, "onResume open play");
                openPlayer();
                pendingReopen = false;
            } else {
                Logger.debug(TAG, "onResume start play");
                startPlayer();
                recordPlayStart();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug(TAG, "onPause  mPageIndex -> " + currentIndex);
        // Pause first, then onPlaybackStop reports stats and adds the elapsed watch time.
        if (isShowing && viewAttached) {
            pausePlayer();
            onPlaybackStop();
        }
    }

    private void onFirstFrameRendered() {
        Logger.debug(TAG, "PlayerListener onRendered mPageIndex -> " + currentIndex);
        setLoadingVisible(false);
        setCoverVisible(false);
    }

    @Override
    public void onDestroy() {
        // With viewAttached false, later setShowing, onResume and onPause calls do nothing.
        Logger.debug(TAG, "onDestroy  mPageIndex -> " + currentIndex);
        viewAttached = false;
        isShowing = false;
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }

        detachPlayerListeners();
        cancelLoadingAnimation();
        stopPlayer();
        // Unregister only if tryStartPreload could have registered the listener.
        if (preloadTriggered) {
            MediaDownload.getProxy().unregisterProgressListener(downloadListener);
        }

        super.onDestroy();
    }

    private void openPlayer() {
        // Does nothing without a host, opus, player view or URL. Playback does not start here:
        // prepareAsync in setPlaySource leads to onPrepared, which may start it.
        if (isOpusMissing()) {
            return;
        }

        if (TextUtils.isEmpty(opusInfo.getPlayUrl())) {
            return;
        }
        playUrl = opusInfo.getPlayUrl();
        playStats.putParam("userdefined", playUrl);
        Logger.debug(TAG, "open player link -> " + playUrl + " this = " + this);
        // Stopping resets the reporter and shows the cover before the new source is set.
        stopPlayer();
        attachPlayerListeners();
        mainHandler.sendEmptyMessage(UI_SHOW_LOADING);
        // Reset the per-video flags so buffering counts and the one-time stats report apply to the
        // new source.
        apmReported = false;
        playedToEnd = false;
        preDownloadEnabled = DKConfigHelper.getInt("dk_sv_pre_download_enable", 1) == 1;
        setPlaySource(playUrl);

    }

    @Override
    public boolean isOpusMissing() {
        // Also true once the host is invalid, or before attachView has found the player view.
        return isHostInvalid() || opusInfo == null || playerView == null;
    }

    /**
     * Builds a DataSource with the opus id and the current decode mode, then prepares it
     * asynchronously. Finally it logs which codec the source uses, 265 or 264, based on
     * isHevcSupport.
     */
    public void setPlaySource(String source) {
        if (playerView != null && opusInfo != null) {
            Logger.debug(TAG, "---setPlayerSource: mPageIndex -> " + currentIndex + " source -> " + source);
            DataSource dataSource = new DataSource();
            dataSource.setPath(source);
            File cacheDir = new File(AppConfig.VIDEO_CACHE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            dataSource.setVideoId(opusInfo.id);
            dataSource.setUseHardware(hardwareDecode);
            playerView.setDataSource(mActivity.getApplicationContext(), dataSource);
            // Only a visible page starts the first-frame timer here. A page prepared while hidden
            // starts it in setShowing when it becomes visible.
            if (isShowing) {
                reportFirstFrameTime();
            }
            recordLoadTime();
            playerView.prepareAsync();
            if (opusInfo.isHevcSupport()) {
                StatisticsReporter.onEvent("dk_sv_play_265_source", opusInfo.id);
            } else {
                StatisticsReporter.onEvent("dk_sv_play_264_source", opusInfo.id);
            }

        }
    }

    /**
     * Asks SvPreloadManager to preload the next video. It runs when the current URL is already
     * cached or its download reaches 100.
     */
    private void stopPreload() {
        if (playerView != null && preDownloadEnabled) {
            SvPreloadManager.getInstance().preloadNext();
        }
    }

    private void recordLoadTime() {
        // Consumes the reporter's bufferingReady flag, so each time the flag is set it starts the
        // loadtime timer only once.
        if (playbackReporter.bufferingReady) {
            playbackReporter.bufferingReady = false;
            playStats.markStart("loadtime");
        }
    }

    public void pausePlayer() {
        if (playerView != null) {
            Logger.debug(TAG, "---pausePlay this = " + this);
            playerView.pausePlay();
        }
    }

    public boolean startPlayer() {
        // Starts only for a visible, unpaused page with a URL and outside music-style mode.
        // Callers use the result to decide whether to restart the watch-time clock.
        if (playerView != null && !TextUtils.isEmpty(playUrl) && !isPause() && isShowing && !playConfig.isMusicStyleMode()) {//当前页面可见
            Logger.debug(TAG, "---startPlay this = " + this);
            playerView.startPlay();
            sendShareType();
            return true;
        }
        return false;
    }

    private void reportFirstFrameTime() {
        // canStartTiming on the reporter controls whether datetime begins timing now.
        if (playbackReporter.canStartTiming) {
            playStats.markStart("datetime");
            playbackReporter.startPlayTiming();
        }
    }

    public void stopPlayer() {
        if (playerView != null) {
            if (playbackReporter != null) {
                playbackReporter.reset();
            }
            Logger.debug(TAG, "stopPlay");
            playerView.stopPlay();
        }
        // The cover is shown even when no player view exists.
        setCoverVisible(true);
    }

    //播放一个视频后 会开始记录时间 一直到切换下一个或者离开等动作 才告诉服务器正确的播放时长时候 完播率等
    private void recordPlayStart() {
        if (opusInfo != null) {
            // Wall-clock start of the current viewing stretch. recordPlayDuration turns it into
            // elapsed time and sets it back to 0, meaning no stretch is running.
            opusInfo.setPlayStartTime(System.currentTimeMillis());
            Logger.debug(TAG, "setPlayStartTime = " + opusInfo.getPlayStartTime());
        }
    }

    //累计当前视频的播放时长
    public void recordPlayDuration() {
        // For example, a start at 10000 and a now of 14500 add 4500 ms. A second call without a
        // new recordPlayStart adds nothing, and a negative gap is dropped.
        if (opusInfo != null && opusInfo.getPlayStartTime() > 0) {
            long nowTime = System.currentTimeMillis();
            long duration = nowTime - opusInfo.getPlayStartTime();
            if (duration > 0) {
                opusInfo.setPlayDuration(opusInfo.getPlayDuration() + duration);
            }
            opusInfo.setPlayStartTime(0);
        }
    }

    public void incrementReplayCount() {
        // Bumped on each completion. reportPlaySession sends the count and then resets it to 1.
        if (opusInfo != null) {
            int replyCount = opusInfo.getReplayCount();
            opusInfo.setReplayCount(replyCount + 1);
        }
    }

    public boolean isPlaying() {
        if (playerView != null) {
            return playerView.isPlaying();
        }
        return false;
    }


    /**
     * 当前页面播放完成
     */
    private void onPlayerCompletion() {
        // Marks the video as finished, which freezes the buffering stats, then seeks to 0 to loop.
        // A seek that throws IllegalStateException is logged and the loop stops there.
        playedToEnd = true;
        if (playerView != null) {
            incrementReplayCount();
            try {
                //重头播放
                playerView.seekTo(0);
            } catch (IllegalStateException e) {
                Logger.error(TAG, "onPlayerCompletion error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void onPlayerPrepared() {
        // Auto-start needs a visible, unpaused page with autoPlayEnabled. When startPlayer
        // succeeds, the progress handler gets UI_SHOW_LOADING after video_play_report_duration
        // seconds; with a value of 3 that is 3000 ms, after which handleProgressMessage reports 3
        // seconds with readTime 1.
        if (isShowing && !isPause()) {//当前页面可见
            Logger.debug(TAG, "---onPlayerPrepared link -> " + opusInfo.getPlayUrl() + " mPlayerView = " + playerView);
            if (autoPlayEnabled) {
                if (startPlayer()) {
                    recordPlayStart();
                    getProgressHandler().sendEmptyMessageDelayed(UI_SHOW_LOADING,
                            DKConfigHelper.getLong("video_play_report_duration", 1L) * 1000L);
                }
            }
        }
    }

    private void handleInfo(int what, int extra) {
        // Info 2 shows the loading bar and info 3 hides it. Every other code is ignored.
        switch (what) {
            case 2:
                setLoadingVisible(true);
                break;
            case 3:
                setLoadingVisible(false);
                break;
        }
    }

    /**
     * 处理缓冲开始事件
     */
    private void handleBufferingStart(int streamType, int bufType) {
        // The loading bar is shown for every buffering start. Only bufType 1 is counted: stream 0
        // in the audio counters and stream 1 in the video counters, each starting its own buf_time
        // timer.
        this.currentStreamType = streamType;
        setLoadingVisible(true);
        if (playedToEnd || apmReported) {
            return;
        }
        if (bufType == 1) {
            if (streamType == 0) {
                audioBufferingCount++;
                audioBufferStats.markStart("buf_time");
            } else if (streamType == 1) {
                videoBufferingCount++;
                videoBufferStats.markStart("buf_time");
            }
            Logger.debug(TAG, "apmVideoLoadingBlock BUFFERING_START bufType = " + bufType);
        }

        Logger.debug(TAG, "onBufferingStartHandle   mAudioBufferCount=" + audioBufferingCount
                + "  mVideoBufferCount=" + videoBufferingCount
                + "  mIsFullPlay =" + playedToEnd
                + "  hasReportPlayerApm =" + apmReported);
    }

    /**
     * 处理缓冲结束事件，分别收集音视频缓冲结束耗时数据
     */
    private void handleBufferingEnd(int streamType) {
        // An end counts only if that stream's buf_time was started, so an end without a counted
        // start is ignored. Each finished stall is reported on its own, and then the builder is
        // cleared for the next one.
        setLoadingVisible(false);
        if (playedToEnd || apmReported) {
            return;
        }
        if (streamType == 0 && audioBufferStats.isStarted("buf_time")) {
            audioBufferSuccessCount++;
            audioBufferStats.markEnd("buf_time");
            playbackReporter.reportBufferingTime(streamType, audioBufferStats);//仅仅上报真正结束的统计
            audioBufferStats.clear();
        } else if (streamType == 1 && videoBufferStats.isStarted("buf_time")) {
            videoBufferSuccessCount++;
            videoBufferStats.markEnd("buf_time");
            playbackReporter.reportBufferingTime(streamType, videoBufferStats);//仅仅上报真正结束的统计
            videoBufferStats.clear();
        }
        Logger.debug(TAG, "onBufferingEndHandle   mAudioBufferSuccessCount=" + audioBufferSuccessCount
                + "  mVideoBufferSuccessCount=" + videoBufferSuccessCount
                + "  mIsFullPlay =" + playedToEnd
                + "  hasReportPlayerApm =" + apmReported);
    }

    /**
     * @return true 表示已处理错误
     */
    private boolean handleError(int what, int extra) {
        // Errors 1, 4 and 10 reopen the same URL until errorRetryCount has passed 2. Error 20
        // turns off hardware decoding and reopens with no limit. Any other code returns false.
        setLoadingVisible(false);
        switch (what) {
            case 1:
            case 4:
            case 10:
                if (errorRetryCount <= 2) {
                    errorRetryCount++;
                    openPlayer();
                    return true;
                }
                break;
            case 20:
                // setPlaySource reads this field inside openPlayer, so the reopen below already
                // uses the new decode mode.
                hardwareDecode = false;
                DecodeModeConfig.setDecodeModeEnabled(false);
                openPlayer();
                return true;
        }
        return false;
    }

    @Override
    public void setShowing(boolean isVisibleToUser, boolean fastScrolling) {
        super.setShowing(isVisibleToUser, fastScrolling);
        if (!viewAttached) {
            return;
        }

        Logger.debug(TAG, "setUserVisibleHint mIsVisibleToUser -> " + isVisibleToUser);
        if (isVisibleToUser) {
            autoPlayEnabled = true;
            if (opusInfo != null) {
                // Stores the visible opus's hash in a static field on SvRecordEntranceHelper.
                SvRecordEntranceHelper.lastSongHash = opusInfo.hash;
            }
            if (!fastScrolling) {
                if (!TextUtils.isEmpty(playUrl)) {
                    if (playerView.getPlayState() == 2
                            || playerView.getPlayState() == 1
                            || playerView.getPlayState() == 4) {
                        reportFirstFrameTime();
                        recordLoadTime();
                        startPlayer();
                        recordPlayStart();
                    } else if (playerView.getPlayState() == 0) {
                        openPlayer();
                    }
                } else {
                    openPlayer();
                }
            }
        } else {
            autoPlayEnabled = true;
            // Any exception from stopPlayer is swallowed so the cover, loading and reporting steps
            // below still run.
            try {
                stopPlayer();
            } catch (Exception e) {
            }
            setCoverVisible(true);
            setLoadingVisible(false);
            onPlaybackStop();
        }
    }

    /**
     * 播放停止时回调:切后台、不可见
     */
    private void onPlaybackStop() {
        // Stats go out only once per opened video, and only after a first frame. buf_cnt is
        // clamped to at least 0. Watch time, the session event and the counter reset follow every
        // time.
        playbackReporter.onPlayStateChanged(4);
        if (!apmReported && firstFrameRendered) {
            apmReported = true;
            playStats.putParam("buf_cnt", (videoBufferingCount < 0 ? 0 : videoBufferingCount) + "");
            if (downloadProgress >= 0) {
                playStats.putParam("file_rate", downloadProgress + "");
            }
            playbackReporter.reportPlayerStats(playStats);
            playbackReporter.reportAudioBufferCount(audioBufferingCount);
            if (audioBufferingCount > 0) {
                // The second argument is true only when every started stall ended; for example, 3
                // starts and 2 ends give false.
                playbackReporter.onBufferingReady(0, audioBufferingCount == audioBufferSuccessCount);
            }
            if (videoBufferingCount > 0) {
                playbackReporter.onBufferingReady(1, videoBufferingCount == videoBufferSuccessCount);
            }
        }
        recordPlayDuration();
        reportPlaySession();
        resetBufferStats();
    }

    private void resetBufferStats() {
        // The four counters are zeroed only when a reporter exists. The builders are cleared on
        // their own null checks.
        if (playbackReporter != null) {
            playbackReporter.reset();
            this.audioBufferingCount = 0;
            this.videoBufferingCount = 0;
            this.audioBufferSuccessCount = 0;
            this.videoBufferSuccessCount = 0;
        }
        if (audioBufferStats != null) {
            audioBufferStats.clear();
        }

        if (videoBufferStats != null) {
            videoBufferStats.clear();
        }
    }

    private void reportPlaySession() {
        // Sends "from,seconds,replays"; for example, 12400 ms with 2 replays becomes seconds 12.
        // Durations over 5000 ms also send the effective-play event.
        if (opusInfo != null) {
            String videoFile = opusInfo.getId();
            int replayCount = opusInfo.getReplayCount();
            long duration = opusInfo.getPlayDuration();
            StatisticsReporter.onEvent("dk_video_play_duration", videoFile, playConfig.getFrom() + "," + (duration / 1000) + "," + replayCount
                    , BeatPointStatistics.buildVideoInfo(opusInfo));

            if (duration > 5 * 1000) {//播放5s
                StatisticsReporter.onEvent("dk_video_play_effective", videoFile, "", BeatPointStatistics.buildVideoInfo(opusInfo));
            }
            // Cancels the pending timed report so it cannot fire after this session closes.
            getProgressHandler().removeMessages(UI_SHOW_LOADING);
            // Fallback report used only if no server report succeeded yet: 301 to 1000 ms counts
            // as 1 second, longer durations become whole seconds (2999 gives 2), and 300 ms or
            // less sends nothing.
            if (!playReported) {
                if (duration > 300 && duration <= 1000) {
                    reportPlayTime(1, 0);
                } else if (duration > 1000) {
                    reportPlayTime((int) duration / 1000, 0);
                }
            }
            // Resets the opus for its next session: replay count to 1 and accumulated time to 0.
            opusInfo.setReplayCount(1);
            opusInfo.setPlayDuration(0);
        }
    }

    public void reportPlayTime(int duration, int readTime) {
        // A call made while a report is in flight is dropped, not queued. readTime is 1 from the
        // timed progress message and 0 from reportPlaySession.
        if (reportInFlight) {
            return;
        }
        reportInFlight = true;
        ViewReportProtocol protocol = new ViewReportProtocol(getActivity().getApplicationContext());
        protocol.reportView(opusInfo.getId(), duration, readTime,
                new FxProtocolClient.ResponseHandler() {

                    @Override
                    public void onSuccess(String responseString) {
                        playReported = true;
                        reportInFlight = false;
                    }

                    @Override
                    public void onNetworkError() {
                        reportInFlight = false;
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMsg) {
                        reportInFlight = false;
                    }
                }
        );
    }

    /**
     * 设置播放前的封面图
     */
    public void setCoverImage(String imgUrl) {
        // The tag records which URL the cover expects, so a load that finishes after the cover
        // moved to another URL is thrown away. An empty URL goes straight to the placeholder path.
        if (coverImage != null) {
            if (!TextUtils.isEmpty(imgUrl)) {
                // 以屏幕一半的宽高作为加载尺寸
                ImageSize options = new ImageSize(DisplayUtils.getScreenWidth(mActivity) / 2, DisplayUtils.getScreenHeight(mActivity) / 2);

                coverImage.setTag(imgUrl);
                AppContext.getImageLoader().displayImageSized(imgUrl, coverImage, options.getWidth(),
                        options.getHeight(), R.drawable.fx_pub_empty_background,
                        new EmptyImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // 只处理仍对应当前封面地址的图片
                                if (coverImage == null || coverImage.getTag() == null || !coverImage.getTag().equals(imageUri)) {
                                    return;
                                }
                                // Lays out the cover using the bitmap's real size in place of the
                                // 9 by 16 default.
                                coverImage.setResizeParams(4, containerDimen[0], containerDimen[1], loadedImage.getWidth(), loadedImage.getHeight());
                                coverImage.setImageBitmap(loadedImage);
                            }
                        });
            } else {
                ImageLoader.setImageUrl(coverImage, imgUrl, R.drawable.fx_pub_empty_background, false);
            }
        }
    }

    @Override
    public void updateOpus(OpusInfo opusInfo, boolean fastScrolling, boolean forceUpdate) {
        // Compares the URL that is currently opened with the incoming one before the superclass
        // stores the new opus. Only a changed URL resets the retry budget.
        boolean playUrlChanged = !playUrl.equals(opusInfo.getPlayUrl());
        if (playUrlChanged) {
            errorRetryCount = 0;
        }
        super.updateOpus(opusInfo, fastScrolling, forceUpdate);
        Logger.debug(TAG, "updateView mIsPageVisible -> " + isShowing + "  fastScrolling = " + fastScrolling + " this = " + this);
        if (!fastScrolling) {
            setCoverImage(opusInfo.getPlayCover());
            // A visible, idle page opens the new URL. A page that is already playing only resends
            // its share type.
            if (isShowing && !isPlaying() && playUrlChanged) {
                openPlayer();
            } else if (isPlaying()) {
                sendShareType();
            }
        }
    }

    /**
     * UI_SHOW_LOADING also serves as the delayed play-report message on the progress handler.
     */
    private static final int UI_SHOW_LOADING = 102;
    private static final int UI_HIDE_LOADING = 103;
    private static final int UI_SHOW_COVER_IMG = 106;
    private static final int UI_HIDE_COVER_IMG = 107;

    @Override
    public boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case UI_SHOW_LOADING:
                Logger.debug(TAG, "UI_SHOW_LOADING mPageIndex -> " + currentIndex);
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    startLoadingAnimation();
                }
                break;
            case UI_HIDE_LOADING:
                Logger.debug(TAG, "UI_HIDE_LOADING mPageIndex -> " + currentIndex);
                // The bar is not hidden here. The animator's repeat listener sees the flag at the
                // end of the current sweep, then cancels and hides the bar.
                loadingFinished = true;
                break;
            case UI_SHOW_COVER_IMG:
                coverImage.setVisibility(View.VISIBLE);
                break;
            case UI_HIDE_COVER_IMG:
                Logger.debug(TAG, "UI_HIDE_COVER_IMG mPageIndex -> " + currentIndex);
                coverImage.setVisibility(View.GONE);
                break;
        }
        // Every message, handled here or not, is passed on to the superclass.
        return super.handleMainMessage(msg);
    }

    /**
     * Polling message that scheduleHalfwayCheck posts again every 1000 ms.
     */
    private static final int HALFWAY_CHECK = 101;

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        // Applies only to a visible, unpaused page. Player state 2 or lower reopens, a higher
        // state resumes in place and hides the loading bar, and losing visibility shows the
        // loading bar.
        if (isShowing && !isPause()) {//页面visible时
            if (isVisibleToUser) {
                if (playerView != null) {
                    if (playerView.getPlayState() <= 2) {
                        openPlayer();
                    } else {
                        playerView.startPlay();
                        setLoadingVisible(false);
                    }
                }
            } else {
                setLoadingVisible(true);
            }
        }
    }

    private void setLoadingVisible(boolean visible) {
        // Removing the opposite pending message first means the most recent call decides what is
        // shown.
        if (mainHandler == null) {
            return;
        }
        if (visible) {
            mainHandler.removeMessages(UI_HIDE_LOADING);
            mainHandler.sendEmptyMessage(UI_SHOW_LOADING);
        } else {
            mainHandler.removeMessages(UI_SHOW_LOADING);
            mainHandler.sendEmptyMessage(UI_HIDE_LOADING);
        }
    }

    private void setCoverVisible(boolean visible) {
        if (mainHandler == null) {
            return;
        }
        if (visible) {
            // coverHidden is written only in this branch.
            coverHidden = false;
            mainHandler.removeMessages(UI_HIDE_COVER_IMG);
            mainHandler.sendEmptyMessage(UI_SHOW_COVER_IMG);
        } else {
            mainHandler.removeMessages(UI_SHOW_COVER_IMG);
            mainHandler.sendEmptyMessage(UI_HIDE_COVER_IMG);
        }
    }

    /**
     * 显示loading动画
     */
    private void startLoadingAnimation() {
        if (loadingAnimator == null) {
            // Created once and reused. It runs 0 to 2 every 600 ms and repeats forever until
            // cancelled.
            loadingAnimator = ValueAnimator.ofFloat(0, 2).setDuration(600);
            loadingAnimator.setRepeatCount(-1);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (float) animation.getAnimatedValue();
                    int width;
                    // For a 1080 px bar, a rate of 0.5 gives 540 px and anything from 0.9 to 1.1
                    // gives the full 1080. From 1.1 to 2 the width is 0, so the bar fills, holds,
                    // then vanishes each cycle.
                    if (rate < 1.1f) {
                        width = (int) (loadingBarWidth * (rate > 0.9f && rate < 1.1f ? 1.0f : rate));
                    } else {
                        width = 0;
                    }
                    if (loadingView != null && loadingView.getLayoutParams() != null) {
                        // Requests layout only when the width actually changes.
                        if (loadingView.getLayoutParams().width != width) {
                            loadingView.getLayoutParams().width = width;
                            loadingView.requestLayout();
                        }
                    }
                }
            });
            loadingAnimator.addListener(new AnimUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // Stops only at a cycle boundary, so the current sweep completes before the
                    // bar hides.
                    if (loadingFinished) {
                        cancelLoadingAnimation();
                        if (loadingView != null) {
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
        // A call made mid-sweep only clears the flag, so a running animation is not restarted.
        loadingFinished = false;
        if (!loadingAnimator.isRunning()) {
            loadingAnimator.start();
        }
    }

    /**
     * 停止loading动画
     */
    private void cancelLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
    }

    /**
     * 获得播放进度
     */
    public long getPlayPosition() {
        // Returns 0 while no player view exists.
        if (playerView != null) {
            return playerView.getPlayPositionMs();
        }
        return 0;
    }

    /**
     * 轮询是否播放到一半
     */

    private void scheduleHalfwayCheck() {
        playPositionMs = getPlayPosition();
        // For a 30000 ms video, polling stops once the position passes 15000. While duration is
        // still 0, any positive position stops it.
        if (playPositionMs > duration / 2F) {
            getProgressHandler().removeMessages(HALFWAY_CHECK);
        } else {
            getProgressHandler().removeMessages(HALFWAY_CHECK);
            getProgressHandler().sendEmptyMessageDelayed(HALFWAY_CHECK, 1000);
        }
    }

    /**
     * 用于播放过程中的进度汇报
     */
    @Override
    public boolean handleProgressMessage(Message msg) {
        // HALFWAY_CHECK is consumed here and returns true. UI_SHOW_LOADING sends the configured
        // seconds with readTime 1 and then also reaches the superclass.
        switch (msg.what) {
            case HALFWAY_CHECK:
                scheduleHalfwayCheck();
                return true;
            case UI_SHOW_LOADING:
                reportPlayTime((int) DKConfigHelper.getLong("video_play_report_duration", 1L), 1);
                break;
        }
        return super.handleProgressMessage(msg);
    }

    public void onEventMainThread(PlayerRestartEvent event) {
        // Pause then start restarts playback on a visible page with a valid host.
        if (isShowing && !isHostInvalid()) {
            pausePlayer();
            startPlayer();
        }
    }

    public void onEventMainThread(IntValueEvent event) {
        // Reacts only when the event's value differs from this activity's hashCode. It stops the
        // player and marks it so the next onResume reopens it.
        if (mActivity.hashCode() != event.value && playerView != null) {
            pendingReopen = true;
            stopPlayer();
            setCoverVisible(true);
        }
    }


    /**
     * 未暂停且播放地址与事件一致时提前打开播放器，对视频进行"预加载"
     */
    public void onEventMainThread(ShareContentEvent event) {
        if (event == null) {
            return;
        }
        Logger.debug(TAG, "SVPreLoadMgr : isHostInvalid=" + isHostInvalid() + "  isPause=" + isPause
                + "  getPlayUrl =" + (opusInfo != null ? opusInfo.getPlayUrl() : null) + "  event.mPlayUrl =" + event.content);
        // Opens ahead of time only for a matching URL on an unpaused page. With autoPlayEnabled
        // false, onPlayerPrepared will not start it.
        if (!isHostInvalid() && !isPause && opusInfo != null && opusInfo.getPlayUrl().equals(event.content)) {
            autoPlayEnabled = false;
            openPlayer();
            Logger.debug("SVPreLoadMgr", "PreCreateVideoPlayerEvent " + event.content);
        }
    }

    private void attachPlayerListeners() {
        // openPlayer attaches the listeners before each new source, and onDestroy removes them.
        if (playerView != null) {
            playerView.setPlayerListener(playerListener);
            playerView.setSurfaceUpdateListener(surfaceListener);
        }
    }

    private void detachPlayerListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(null);
            playerView.setSurfaceUpdateListener(null);
        }
    }

    @Override
    public void setPresenter(MessageContract.MessagePresenter presenter) {
        // Stored for sendShareType. Until this is set, no share command is sent.
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isAlive() {
        // Alive for as long as the host stays valid.
        return !isHostInvalid();
    }

    /**
     * 监听视频下载进度
     */

    private DownLoadProgressListener downloadListener = new DownLoadProgressListener() {
        @Override
        public void onProgress(String url, int progress, float downloadSpeed) {
            // Stores downloadSpeed, which onPlaybackStop sends as file_rate.
            downloadProgress = downloadSpeed;
            Logger.debug("SVPreLoadMgr", "cur DownloadSv--onProgress: url=" + url + " percentAvailable=" + progress);
            // At 100 the listener unregisters itself for this URL and starts the next preload.
            if (progress >= 100) {
                MediaDownload.getProxy().unregisterCacheListener(this, url);
                stopPreload();
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {

    }
}
