/*
 * Drives the video player for one multi-show creator item. bindData stores the entity and URL,
 * loads the cover after layout and calls markNotReady, which sets the data source, starts async
 * preparation and tracks download progress until the video is cached. onPrepared seeks to the
 * stored seekPositionMs and starts published items at once; recording callbacks then start, pause
 * and seek the player, with seekComplete and pendingStart holding back a start until a seek
 * finishes. attachView must run before bindData, and onDestroy removes the screen-lock and
 * download listeners.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.effect.IPlayStateCallback;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.event.FixSizeEvent;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBasePlayerViewDelegate;
import com.zaltatro.shortvideoapp.common.WeakScreenLockStateListener;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.widget.RatioFrameLayout;
import com.zaltatro.shortvideoapp.widget.SVMultiShowPlayerView;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;
import com.zaltatro.video.utils.ImageLoader;

import java.io.File;

public class MultiShowCreatorDelegate extends SVBasePlayerViewDelegate implements MultiShowLifecycle,
        IPlayStateCallback, WeakScreenLockStateListener.ScreenLockCallback {

    private static final String TAG = MultiShowCreatorDelegate.class.getSimpleName();

    private SVMultiShowPlayerView multiShowPlayerView;
    private ImageView coverView;
    private RatioFrameLayout previewContainer;
    private TextView progressText;
    /**
     * True once the current video is fully cached.
     */
    private boolean cacheComplete = false;
    private String videoUrl =
            "http://video.example/sample.mp4";
    private SVMultiShowVideoEntity videoEntity;
    private View progressLayout;
    private long resumePosition;

    private long startTimeMs;
    /**
     * False while a seek issued by this class is in flight; onSeekComplete sets it back to true.
     */
    private boolean seekComplete = true;
    /**
     * Set when a recording start arrives mid-seek; onSeekComplete consumes it and starts play
     * once.
     */
    private boolean pendingStart = false;
    /**
     * Constructor flag for the preview ratio; a FixSizeEvent can only narrow it, never turn it on.
     */
    private boolean fixSize;
    private boolean playStarted = false;

    private WeakScreenLockStateListener screenLockListener;
    /**
     * At most one progress listener is registered: registerCacheListener drops the old one first
     * and onDestroy drops the last.
     */
    private DownLoadProgressListener downloadListener;

    public MultiShowCreatorDelegate(Activity activity, boolean fixSize) {
        super(activity);
        this.fixSize = fixSize;
        // Registered at construction, so every instance needs onDestroy to unregister it from the
        // activity.
        screenLockListener = new WeakScreenLockStateListener(activity, this);
        screenLockListener.register(getActivity());
    }

    @Override
    public SVPlayerView createPlayerView() {
        return multiShowPlayerView;
    }

    /**
     * Has no effect before bindData, because there is no entity to update yet.
     */
    public void setStep(int step) {
        if (videoEntity != null) {
            videoEntity.step = step;
        }
    }

    /**
     * Ignores null. attachView must have run first, since coverView is used without a null check.
     * Clearing cacheComplete makes markNotReady check the new URL's cache state again.
     */
    public void bindData(final SVMultiShowVideoEntity entity) {
        if (entity == null) {
            return;
        }
        videoEntity = entity;
        videoUrl = entity.link;
        cacheComplete = false;
        // Posted so the measured width and height are read after layout and the cover is decoded
        // at the view's size; before the first layout both can be 0.
        coverView.post(new Runnable() {
            @Override
            public void run() {
                int width = coverView.getMeasuredWidth();
                int height = coverView.getMeasuredHeight();
                LogUtil.debug(TAG, "bindData: width=" + width + ",height=" + height);
                ImageLoader.with((SimpleDraweeView) coverView)
                        .load(entity.cover)
                        .resize(width, height)
                        .placeholder(R.color.skin_cover)
                        .show();
            }
        });

        markNotReady();
        LogUtil.debug("devtraceon", "bindData: ");
    }

    /**
     * & on two booleans is a logical AND: with fixSize false the container stays unfixed whatever
     * the event says, e.g. flags true and fixSize false give false.
     */
    public void onEventMainThread(FixSizeEvent o) {
        if (o != null) {
            RatioFrameLayout container = previewContainer;
            if (container != null) {
                container.setFixSize(o.flags & fixSize);
            }
        }
    }

    @Override
    public void attachView(View view) {
        // The views, including the player view that createPlayerView returns, are looked up before
        // super.attachView runs.
        previewContainer = (RatioFrameLayout) view.findViewById(R.id.sv_preview_container);
        multiShowPlayerView = (SVMultiShowPlayerView) view.findViewById(R.id.creator_sspv);
        coverView = (ImageView) view.findViewById(R.id.creator_iv);
        progressText = (TextView) view.findViewById(R.id.progress_tv);
        progressLayout = view.findViewById(R.id.progress_rl);
        previewContainer.setFixSize(fixSize);
        super.attachView(view);
    }

    /**
     * Stops playback, unregisters the screen-lock listener and removes any download progress
     * listener, so no progress callback reaches this delegate afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (multiShowPlayerView != null) {
            multiShowPlayerView.stopPlay();
        }
        if (screenLockListener != null) {
            screenLockListener.unregister(getActivity());
        }
        if (downloadListener != null) {
            MediaDownload.getProxy().unregisterProgressListener(downloadListener);
            downloadListener = null;
        }
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        // && binds tighter than ||: it pauses when the entity isn't at the publish step, or
        // whenever the delegate is paused; a published item that isn't paused is not paused here.
        if (videoEntity != null && !videoEntity.isPublishStep() || isPause()) {
            onPausePlay();
        }
        //seek complete connect to start play.
        seekComplete = false;
        // seekComplete stays false until onSeekComplete. A recording start in that window is
        // queued through pendingStart.
        multiShowPlayerView.seekTo(0);
    }


    /**
     * A queued start runs here, so it begins from the position the seek just reached.
     */
    @Override
    public void onSeekComplete() {
        seekComplete = true;
        if (pendingStart) {
            pendingStart = false;
            onStartPlay();
        }
    }

    /**
     * Re-prepares the player from the current videoUrl and shows the progress layout unless the
     * video is already cached; bindData calls it for every new entity.
     */
    @Override
    public void markNotReady() {
        LogUtil.debug("devtraceon", "openPlay: ");
        super.markNotReady();
        playStarted = false;
        prepareSource(videoUrl);
        onPrepareStart();
    }

    /**
     * Does nothing when the player view isn't attached. The cache directory is created if missing
     * before the source is set.
     */
    public void prepareSource(String videoUrl) {
        if (multiShowPlayerView != null) {
            DataSource dataSource = new DataSource();
            dataSource.setPath(videoUrl);
            File cache = new File(AppConfig.VIDEO_CACHE_DIR);
            if (!cache.exists()) {
                cache.mkdirs();
            }
            multiShowPlayerView.setDataSource(getActivity(), dataSource);
            multiShowPlayerView.prepareAsync();
            registerCacheListener(videoUrl);
        }
    }

    private void onDownloadProgress(int progress) {
        if (progressText != null) {
            // E.g. progress 42 shows "42%".
            progressText.setText(progress + "%");
        }
        // 100% or more means the file is cached. cacheComplete is cleared only when bindData takes
        // an entity, so later prepares of the same video skip progress tracking.
        if (progress >= 100) {
            cacheComplete = true;
            updateLocalPath();
            onRenderStart();
        }
    }

    /**
     * Relies on videoEntity set by bindData; stores the path of the finished download.
     */
    private void updateLocalPath() {
        videoEntity.localPath = MediaDownload.getDownloadFinishFilePath(videoUrl);
    }

    private void registerCacheListener(final String videoUrl) {
        // The listener of an earlier prepare is dropped, so it can't report into this one.
        if (downloadListener != null) {
            MediaDownload.getProxy().unregisterProgressListener(downloadListener);
            downloadListener = null;
        }
        // Already cached: no listener is needed, and onPrepareStart didn't show the progress
        // layout.
        if (cacheComplete) {
            return;
        }

        String path = MediaDownload.getDownloadFinishFilePath(this.videoUrl);
        LogUtil.debug("devtraceon", "call cache: " + path);
        // A non-empty path means the download already finished, so it is handled as 100% at once,
        // hiding the progress layout and setting localPath without waiting for a callback.
        if (!TextUtils.isEmpty(path)) {
            onDownloadProgress(100);
            return;
        }
        // Forwards every percent update; it stays registered until the next prepare or onDestroy.
        downloadListener = new DownLoadProgressListener() {
            @Override
            public void onProgress(String path, final int percent, float speed) {
                onDownloadProgress(percent);
            }
        };
        MediaDownload.getProxy().registerProgressListener(downloadListener, this.videoUrl);

    }

    @Override
    public void onSurfaceReady() {
        super.onSurfaceReady();
        LogUtil.debug("devtraceon", "renderedFrame: ");
    }

    /**
     * Copies the duration into the entity and, if the prepared position differs from
     * seekPositionMs (e.g. prepared at 0 while seekPositionMs is 3000 after a deleted piece),
     * seeks there and clears seekComplete so a recording start waits for that seek. Published
     * items then start at once unless the delegate is paused.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        long duration = multiShowPlayerView.getPlayDurationMs();
        long cur = multiShowPlayerView.getPlayPositionMs();
        if (cur != seekPositionMs) {
            seekComplete = false;
            multiShowPlayerView.seekTo((int) seekPositionMs);
        }
        LogUtil.debug("devtraceon", "preparedPlay: " + duration + ",mSeekPosition=" + seekPositionMs);
        if (videoEntity != null) {
            videoEntity.durationMs = duration;
            if (videoEntity.isRecordStep()) {

            } else if (videoEntity.isEffectStep()) {

            }
        }
        if (videoEntity != null && videoEntity.isPublishStep()) {
            if (!isPause()) {
                onStartPlay();
            }
        }
        LogUtil.debug(TAG, "preparedPlay: belong=" + getActivity().getClass().getSimpleName() + ",step=" + videoEntity.step + ",resume=" + !isPause());
    }

    @Override
    public void onStartPlay() {
        LogUtil.debug("devtrace", "startPlay: " + multiShowPlayerView.getPlayState());
        if (multiShowPlayerView != null) {
            LogUtil.debug("devtrace", "startPlay: cur time" + multiShowPlayerView.getPlayPositionMs() + ",seek to " + resumePosition);
        }
        super.onStartPlay();
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        startTimeMs = SystemClock.elapsedRealtime();
    }

    /**
     * Shows the progress layout only while the video still has to download; onRenderStart hides
     * it.
     */
    @Override
    public void onPrepareStart() {
        if (cacheComplete) {
            return;
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when onDownloadProgress reaches 100%.
     */
    @Override
    public void onRenderStart() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCover() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the cover once playback has started; showCover brings it back.
     */
    @Override
    public void onPlayStarted() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes only a published item whose player is paused; other steps wait for a recording
     * start.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("devtraceon", "onResume: " + getActivity());
        if (multiShowPlayerView.isPausing()) {
            if (videoEntity != null && videoEntity.isPublishStep()) {
                onStartPlay();
            }
        }
    }

    /**
     * Every step pauses when the host pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("devtraceon", "onPause: " + getActivity());
        onPausePlay();
    }

    @Override
    public void onPausePlay() {
        LogUtil.debug("devtraceon", "pausePlay: ");
        super.onPausePlay();
        playStarted = false;
    }

    /** A published item plays while it is in view. */
    @Override
    public void onItemShow() {
        // A player that isn't ready yet starts from onPrepared instead.
        if (videoEntity != null && videoEntity.isPublishStep() && isPlayerReady() && !isPause()) {
            onStartPlay();
        }
    }

    /**
     * Pauses at any step when the item leaves view.
     */
    @Override
    public void onItemHide() {
        onPausePlay();
    }

    @Override
    public void onStartRecording() {
        LogUtil.debug("devtraceon", "onStartRecording mSeekComplete = " + seekComplete);
        // Starting during a seek would play from the old position, so the start waits for
        // onSeekComplete.
        if (seekComplete) {
            onStartPlay();
        } else {
            pendingStart = true;
        }
    }

    @Override
    public void onStopRecording() {
        LogUtil.debug("devtraceon", "onStopRecording: ");
        onPausePlay();
    }

    @Override
    public void onDeleteRecordPcs(long duration) {
        LogUtil.debug("devtraceon", "onDeleteRecordPcs: " + duration);
        // The target is stored even when the player isn't ready. onPrepared applies it after
        // preparation.
        seekPositionMs = duration;
        // Clearing seekComplete makes a recording start during this seek wait through
        // pendingStart.
        if (multiShowPlayerView != null && isPlayerReady()) {
            seekComplete = false;
            multiShowPlayerView.seekTo((int) duration);
        }
    }

    /**
     * Screen off, screen on and unlock all show the cover; onPlayStarted hides it again.
     */
    @Override
    public void onScreenOff() {
        showCover();
    }

    @Override
    public void onScreenOn() {
        showCover();
    }

    @Override
    public void onUserPresent() {
        showCover();
    }
}
