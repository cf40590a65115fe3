/*
 * Wraps a list-item video player view with its overlays (cover, loading bar, tips and error texts,
 * progress bar, play icon and a one-time touch tutorial) and plays one post at a time.
 * startPlayback takes a source address and resolves it asynchronously through VideoUrlUtils. The
 * resolved address goes to the player only once the render surface exists, and it is applied again
 * whenever the surface comes back. Player events arrive through playerListener, which switches the
 * overlays, starts or stops the 700 ms progress poller and counts error retries. Audio focus is
 * requested on start and resume and given up on pause, stop and fatal error.
 */
package com.zaltatro.moe.video.widget;

import android.arch.lifecycle.SimpleLifecycleObserver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.community.utils.AudioFocusHelper;
import com.zaltatro.moe.video.model.ValueHolder;
import com.zaltatro.moe.video.util.PlayerLogImpl;
import com.zaltatro.moe.video.util.VideoErrorMessages;
import com.zaltatro.moe.video.util.VideoUrlUtils;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.log.PlayerLog;

import de.greenrobot.event.EventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ListVideoPlayerLayout extends FrameLayout {
    private SVPlayerView playerView;
    private VideoListTipsLayout tipsLayout;
    private TextView errorInfoText;
    private TextView tipsInfoText;
    private ProgressBar progressBar;
    private ProgressBar loadingBar;
    private ImageView playIcon;
    private ViewStub touchTutorialStub;
    View tutorialView;
    private VideoCoverImageView coverImage;
    /**
     * Start and resume call requestFocus; pause, stop and fatal errors call abandonFocus.
     */
    private AudioFocusHelper screenKeeper;
    /**
     * True between showLoading and hideLoading. It stops showLoading from adding a second VISIBLE
     * request to tipsLayout, and it gates the delayed offline tip.
     */
    private boolean loadingShown = false; //loading flag
    /**
     * Only errors with code 10 are counted. handlePrepared resets it to 0, so only errors since
     * the last successful prepare add up.
     */
    private int errorRetryCount = 0; //播放出错的重试次数
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean completed = false;
    /**
     * Empty until resolution succeeds. A non-empty value lets onSurfaceAvailable and the retry
     * clicks replay the resolved address without resolving again.
     */
    private String redirectUrl = ""; //302返回的播放地址
    private String sourceUrl = ""; //播放资源的地址
    /**
     * Set by savePosition. resumePlayback seeks to it only after the surface was destroyed, then
     * zeroes it.
     */
    private int savedPosition; //当前暂停时保存的播放位置
    private int postId = 0;

    private boolean progressVisible = true;//是否显示进度条
    private boolean showGuide = true;//是否显示交互指南
    /**
     * When true, startPlayback only shows the cover, and every tap shows a toast instead of
     * acting.
     */
    private boolean underReview = false; //是否是的审核中的帖子

    public SVPlayerView getmSvplayer() {
        return playerView;
    }

    public ListVideoPlayerLayout(Context context) {
        super(context);
        init();
    }

    public ListVideoPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        if (KGLog.isDebug()) {
            PlayerLog.registerLogger(new PlayerLogImpl());
        }
        // When the helper invokes this callback, playback is paused, which also shows the play
        // icon and abandons focus.
        screenKeeper = new AudioFocusHelper(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                pausePlayback();
                return null;
            }
        });
        // Views must be looked up first, because setupPlayer and bindClickListeners dereference
        // playerView and the text views.
        initViews();
        setupPlayer();
        bindClickListeners();
    }

    public void setPostRecycle(boolean underReview) {
        this.underReview = underReview;
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        this.progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * With a connection, a network type other than "wifi" shows the data-usage notice unless
     * MyApplication.isShowMobileTips is already true. Without a connection, the check runs again
     * after 2 s, and the weak-network tip appears only if the device is still offline and loading
     * is still shown.
     */
    public void showNetworkTip() {
        if (NetWorkUtil.isNetworkAvailable(getContext())) {
            //网络为移动网络时,给出替他提示
            if (!NetWorkUtil.getNetworkType(getContext()).equals("wifi")
                    && !MyApplication.isShowMobileTips) {
                showTipMessage("当前为非Wi-Fi环境,请注意流量消耗");
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!NetWorkUtil.isNetworkAvailable(getContext()) && loadingShown) {
                        showTipMessage("网络不给力");
                    }
                }
            }, 2000);
        }
    }

    /**
     * Each call adds one VISIBLE request to tipsLayout, and the runnable 3 s later withdraws it
     * with one GONE. The tip layer therefore stays up if loading or an error still holds it.
     */
    public void showTipMessage(String message) {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsInfoText.setVisibility(View.VISIBLE);
        tipsInfoText.setText(message);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The global notice flag is set whichever message was shown, so the data-usage
                // notice is skipped while it stays true.
                MyApplication.isShowMobileTips = true;
                tipsLayout.setVisibility(View.GONE);
                tipsInfoText.setVisibility(View.GONE);
            }
        }, 3000);
    }


    /**
     * Prepare starts the progress poller, the first rendered frame clears loading, cover and tips,
     * and an error either stops playback or is counted.
     */
    VideoPlayerListener playerListener = new VideoPlayerListener(new Handler(Looper.getMainLooper())) {
        @Override
        public void handleStopped(IVideoPlayer iVideoPlayer) {
            resetProgress();
        }

        public void onStarted(IVideoPlayer player) {

        }

        @Override
        public void handlePrepared(IVideoPlayer iVideoPlayer) {
            // A successful prepare restores the full retry budget for code-10 errors.
            errorRetryCount = 0;
            coverImage.setVisibility(GONE);
            ListVideoPlayerLayout.this.onPrepared();
            showTouchTutorial();
        }

        public void onPaused(IVideoPlayer iVideoPlayer) {

        }

        @Override
        public void handleBufferingUpdate(IVideoPlayer mediaPlayer, int percent) {
            // The value is a buffered percent. A report of 0 leaves the last buffered value on the
            // bar.
            if (progressVisible && percent != 0) {
                progressBar.setSecondaryProgress(percent);
            }
        }

        @Override
        public void handleCompletion(IVideoPlayer iVideoPlayer) {
            // The next startPlayback reads this flag and reports 100 instead of the bar value.
            // This handler only rewinds to 0 and calls no start itself.
            completed = true;
            if (progressVisible) {
                progressBar.setProgress(0);
            }
            playerView.seekTo(0);
        }

        @Override
        public void handleBufferingStart(IVideoPlayer iVideoPlayer, int what, int extra) {
            showLoading();
        }

        @Override
        public void handleBufferingEnd(IVideoPlayer iVideoPlayer, int mediaType) {
            hideLoading();
        }

        @Override
        public void handleInfo(IVideoPlayer iVideoPlayer, int what, int extra) {
        }

        @Override
        public void handleSeekComplete(IVideoPlayer iVideoPlayer) {
        }

        @Override
        public void handleFirstFrameDemux(IVideoPlayer iVideoPlayer) {
        }

        public void onVideoSizeChanged(IVideoPlayer iVideoPlayer, int width, int height) {

        }

        public void onReleased(IVideoPlayer iVideoPlayer) {

        }

        @Override
        public boolean handleError(IVideoPlayer iVideoPlayer, int what, int extra) {
            // Every error is reported with both codes and the post id before any branch is taken.
            ShareTracker.reportStatistics("what :" + what + "  extra :" + extra, postId);
            if (progressVisible) {
                progressBar.setProgress(0);
            }
            // Any code other than 10 is fatal at once. Code 10 becomes fatal on its 21st
            // occurrence since the last prepare. The shown code is what plus 2019, so what 1
            // displays "（错误码：2020）".
            if (what != 10) {
                playerView.stopPlay();
                if (screenKeeper != null) {
                    screenKeeper.abandonFocus();
                }
                showErrorState(what, String.format("（错误码：%s）", what + 2019));//错误码
            } else {
                errorRetryCount++;
                if (errorRetryCount > 20) {
                    playerView.stopPlay();
                    if (screenKeeper != null) {
                        screenKeeper.abandonFocus();
                    }
                    showErrorState(what, String.format("（错误码：%s）", what + 2019));//错误码
                }
            }
            return false;
        }

        @Override
        public void handleFirstFrame(IVideoPlayer mediaPlayer) {
            // Loading, tips and cover stay visible until the first frame is drawn. The network tip
            // follows it, so that reset does not hide the tip at once.
            resetView();
            showNetworkTip();
        }
    };

    public long getPlayPositionMs() {
        return playerView.getPlayPositionMs();
    }

    public void loadCover(String coverUrl, String sizeWH) {
        coverImage.loadCover(coverUrl, sizeWH);
    }

    /**
     * Under review, only the cover is shown. Otherwise the previous clip's progress is reported
     * first: 100 if it completed, otherwise the bar percent, and nothing when the bar is at 0.
     * State is then cleared and a new resolve starts. forceHide drops any VISIBLE requests the
     * last clip left on tipsLayout.
     */
    public void startPlayback(String videoId) {
        if (underReview) {
            coverImage.setVisibility(VISIBLE);
            return;
        }
        if (progressBar.getProgress() > 0) {
            ShareTracker.reportPlayProgress(completed ? 100 : progressBar.getProgress(), postId);
        }
        completed = false;
        resetProgress();
        tipsLayout.forceHide();
        setDataSource(videoId);

        // Starting a clip while the tutorial is up counts as having seen it. The saved preference
        // makes showTouchTutorial skip it from then on.
        if (tutorialView != null && tutorialView.getVisibility() == View.VISIBLE) {
            SharedPrefsUtil.putSharedBoolean(getContext(), "KEY_VIDEO_LIST_TOUCH_TUTORIAL", true);
            tutorialView.setVisibility(View.GONE);
        }
    }

    public int getProgress() {
        return progressBar != null ? progressBar.getProgress() : 0;
    }

    /**
     * Does nothing while playerView is null. Otherwise it reports the pause with ShareTracker,
     * shows the play icon and gives up audio focus.
     */
    public void pausePlayback() {
        if (playerView != null) {
            ShareTracker.reportXxPlay("1", "1", postId);
            playerView.pausePlay();
            playIcon.setVisibility(VISIBLE);
            if (screenKeeper != null)
                screenKeeper.abandonFocus();
        }
    }

    public boolean isPlaying() {
        return playerView != null ? playerView.isPlaying() : false;
    }

    /**
     * Call this before the surface is destroyed if resumePlayback should restore the position. The
     * millisecond value is cast to int.
     */
    public void savePosition() {
        savedPosition = (int) playerView.getPlayPositionMs();
    }

    public void resumePlayback() {
        if (playerView != null) {
            ShareTracker.reportXxPlay("1", "0", postId);
            // Seeks only after a surface rebuild and only when a position was saved, since 0
            // counts as nothing saved. Both values are then cleared, so a later resume does not
            // seek again.
            if (surfaceDestroyed && savedPosition > 0) {
                playerView.seekTo(savedPosition);
            }
            surfaceDestroyed = false;
            savedPosition = 0;
            playerView.startPlay();
            playIcon.setVisibility(GONE);
            if (screenKeeper != null)
                screenKeeper.requestFocus();
        }
    }

    /**
     * 设置初始化302Url设置
     */
    public void setDataSource(String videoPath) {
        // Clearing redirectUrl first keeps a surface that becomes available mid-resolve from
        // replaying the previous clip's address.
        this.redirectUrl = "";
        this.sourceUrl = videoPath;
        resolveRedirect(videoPath);
    }

    public void set302DataSourceInit(String videoPath) {
        set302DataSource(videoPath);
    }

    public void set302DataSource(String videoPath) {
        // The address is stored even without a surface, because onSurfaceAvailable calls back here
        // with it. Playback therefore begins whichever comes first, the resolve or the surface.
        this.redirectUrl = videoPath;
        if (!surfaceAvailable) {
            return;
        }
        DataSource dataSource = new DataSource();
        dataSource.setUseHardware(MyApplication.isVideoHardwareDeCode);
        dataSource.setPlayerType(0);//视频播放器的选择
        dataSource.setPath(videoPath);
        dataSource.setVideoId(videoPath);
        playerView.setDataSource(MyApplication.getContext(), dataSource);
        playerView.prepareAsync();
        // While the observed activity is paused, the player is prepared but not started.
        if (!lifecyclePaused) {
            playerView.startPlay();
        }
        if (screenKeeper != null)
            screenKeeper.requestFocus();
    }

    /**
     * Results come back through a WeakLayoutCallback: a redirect calls set302DataSourceInit, a
     * failure calls get302FailNetEvent and a message calls onResolveError.
     */
    public void resolveRedirect(String sourceUrl) {
        VideoUrlUtils.resolveVideoUrl(sourceUrl, new WeakLayoutCallback(this));
    }

    protected void get302FailNetEvent() {
        // Type 401 falls outside 1, 3 and 4, so showErrorState picks the network-error icon.
        showErrorState(401, VideoErrorMessages.getMessage(401));
        EventBus.getDefault().post(new ValueHolder(4)); //获取302Url失败
    }

    protected void onResolveError(String errorMessage) {
        // Type 1 picks the playback-error icon. An empty message falls back to the
        // VideoErrorMessages text for 1.
        showErrorState(1, TextUtils.isEmpty(errorMessage) ? VideoErrorMessages.getMessage(1) : errorMessage);
        EventBus.getDefault().post(new ValueHolder(4)); //获取302Url失败
    }

    /**
     * set activity for pause and resume activity
     */
    private boolean lifecyclePaused = false;

    /**
     * lifecyclePaused is set true in onPause and false in onResume. It only blocks the auto-start in
     * set302DataSource.
     */
    public void setActivity(SingBaseCompatActivity act) {
        act.getLifecycle().addObserver(new SimpleLifecycleObserver() {
            @Override
            public void onPause(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
                lifecyclePaused = true;
                super.onPause(lifecycleOwner);
            }

            @Override
            public void onResume(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
                lifecyclePaused = false;
                super.onResume(lifecycleOwner);
            }
        });
    }


    public void setPostId(int postId) {
        this.postId = postId;
    }

    private void bindClickListeners() {
        errorInfoText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Retry: reuses the resolved address when one exists; otherwise posts a
                // ValueHolder(9) event and resolves sourceUrl again. The tips text click below
                // does the same.
                if (checkUnderReview()) return;
                hideControls();
                showLoading();
                if (!TextUtils.isEmpty(redirectUrl)) {
                    set302DataSource(redirectUrl);
                } else {
                    ValueHolder valueHolder = new ValueHolder(9);
                    EventBus.getDefault().post(valueHolder);
                    setDataSource(sourceUrl);
                }
            }
        });

        tipsInfoText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (checkUnderReview()) return;
                hideControls();
                showLoading();
                if (!TextUtils.isEmpty(redirectUrl)) {
                    set302DataSource(redirectUrl);
                } else {
                    ValueHolder valueHolder = new ValueHolder(9);
                    EventBus.getDefault().post(valueHolder);
                    setDataSource(sourceUrl);
                }
            }
        });

        playerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUnderReview()) return;
                // A tap toggles between pausePlayback and resumePlayback, based on whether the
                // player reports it is playing.
                if (playerView.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        });
    }

    /**
     * Returns underReview and shows a toast first when it is true, so callers can simply return.
     */
    private boolean checkUnderReview() {
        if (underReview) {
            ToastUtils.show(getContext(), "该贴正在审核中，暂时不提供服务哦~");
        }
        return underReview;
    }

    public void setContainerSize(int videoRotationDegree, int screenW, int screenH) {
        playerView.setContainerDimen(videoRotationDegree, screenW, screenH);
    }

    /**
     * surfaceDestroyed tells resumePlayback to seek to the saved position; surfaceAvailable gates
     * set302DataSource.
     */
    private boolean surfaceDestroyed = false;
    private boolean surfaceAvailable = false;

    private void setupPlayer() {
        // The initial container is the screen width by the screen height minus the status bar.
        // setContainerSize can replace it.
        playerView.setContainerDimen(4, ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight(getContext()));
        playerView.setPlayerListener(playerListener);
        playerView.setSurfaceUpdateListener(new IPlayerView.ISurfaceUpdateListener() {
            @Override
            public void onSurfaceAvailable() {
                surfaceAvailable = true;
                // Replays an address that was resolved before the surface existed or that was in
                // use when the surface was destroyed.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    set302DataSource(redirectUrl);
                }
            }

            @Override
            public void onSurfaceUpdate() {

            }

            @Override
            public void onSurfaceDestory() {
                // Posts a ValueHolder(8) event, then marks the surface gone so set302DataSource
                // waits for the next onSurfaceAvailable.
                ValueHolder valueHolder = new ValueHolder(8);
                EventBus.getDefault().post(valueHolder);

                surfaceDestroyed = true;
                surfaceAvailable = false;
            }
        });
    }

    /**
     * Runs on each prepare and is skipped when showGuide is false or the preference key is already
     * true. The stub is inflated at most once, and the dismiss listener is attached again each
     * time.
     */
    public void showTouchTutorial() {
        if (showGuide && !SharedPrefsUtil.getSharedBoolean(getContext(), "KEY_VIDEO_LIST_TOUCH_TUTORIAL", false)) {
            if (tutorialView == null) {
                tutorialView = touchTutorialStub.inflate();
            }
            tutorialView.findViewById(R.id.video_touch_iv).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    SharedPrefsUtil.putSharedBoolean(getContext(), "KEY_VIDEO_LIST_TOUCH_TUTORIAL", true);
                    tutorialView.setVisibility(GONE);
                }
            });
        }
    }


    /**
     * Runs on the first frame. hideLoading withdraws loading's request on tipsLayout, and
     * hideControls sends one more GONE before the cover is hidden.
     */
    public void resetView() {
        hideLoading();
        hideControls();
        coverImage.setVisibility(GONE);
    }

    private void hideLoading() {
        tipsLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        loadingShown = false;
    }

    public void showLoading() {
        // Without this guard, repeated buffering starts would stack VISIBLE requests on
        // tipsLayout, each needing its own GONE.
        if (loadingShown) return;
        tipsLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        loadingShown = true;
    }

    public void hideControls() {
        tipsLayout.setVisibility(View.GONE);
        errorInfoText.setVisibility(View.GONE);
        tipsInfoText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Posts to the main-looper handler, so the view changes run on the main thread whichever
     * thread calls it. Types 1, 3 and 4 get the playback-error icon and any other type the
     * network-error icon. The progress bar is hidden even when progressVisible is true, until
     * onPrepared shows it again.
     */
    private void showErrorState(final int type, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Drawable top;
                if (type == 1 || type == 3 || type == 4) {
                    top = getResources().getDrawable(R.drawable.video_list_play_error_icon);
                } else {
                    top = getResources().getDrawable(R.drawable.video_list_net_error_icon);
                }
                // setCompoundDrawables draws a drawable only after its bounds have been set.
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                errorInfoText.setCompoundDrawables(null, top, null, null);

                tipsLayout.setVisibility(View.VISIBLE);
                errorInfoText.setVisibility(View.VISIBLE);
                coverImage.setVisibility(VISIBLE);
                tipsInfoText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorInfoText.setText("播放出错啦：" + message);
            }
        });
    }

    private void onPrepared() {
        resetProgress();
        if (progressVisible) {
            // resetProgress has already removed any pending updater, so posting here leaves
            // exactly one poll loop running.
            handler.post(progressUpdater);

            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        tipsLayout.setVisibility(GONE);
        playIcon.setVisibility(GONE);
    }

    private void resetProgress() {
        progressBar.setProgress(0);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Every 700 ms, sets the bar to position*100/duration; for example, 35000 ms of 70000 ms gives
     * 50. A result of 0 leaves the bar unchanged. A duration of 0 or less skips the update but
     * keeps polling until resetProgress removes the runnable.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerView.getPlayDurationMs() > 0) {
                try {
                    // The product is formed in long arithmetic before the int cast.
                    int p = (int) (playerView.getPlayPositionMs() * 100L / playerView.getPlayDurationMs());
                    if (p != 0) {
                        progressBar.setProgress(p);
                    }
                } catch (Exception e) {

                }
            }
            handler.postDelayed(this, 700);
        }
    };

    protected void initViews() {
        inflate(getContext(), R.layout.moe_list_video_player_layout, this);
        playerView = (SVPlayerView) findViewById(R.id.svplayview);

        tipsLayout = (VideoListTipsLayout) findViewById(R.id.tips_info_layout);
        errorInfoText = (TextView) findViewById(R.id.error_info_tv);
        tipsInfoText = (TextView) findViewById(R.id.tips_info_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        playIcon = (ImageView) findViewById(R.id.video_list_play_icon);
        touchTutorialStub = (ViewStub) findViewById(R.id.touch_tutorial_vs);
        coverImage = (VideoCoverImageView) findViewById(R.id.video_list_item_cover);

        setBackgroundColor(Color.BLACK);
    }

    /**
     * Stops the player, gives up focus and stops the poller with the bar at 0. The overlays are
     * left as they are.
     */
    public void stopPlayback() {
        playerView.stopPlay();
        if (screenKeeper != null) {
            screenKeeper.abandonFocus();
        }
        resetProgress();
    }
}
