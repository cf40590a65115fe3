/*
 * Auto-plays one video at a time in a scrolling list. Scroll-idle events, connectivity changes,
 * resume and taps call startTimer, which posts a delayed task on a main-looper handler; the task
 * asks the ListProvider for candidates, takes the first visible one, binds its video view and
 * starts an async prepare. Player callbacks come back as handler messages through dispatchMessage,
 * where prepare starts playback, completion rewinds, errors retry or fall back to software
 * decoding, and buffering toggles the loading UI. playerStoppedFlag, timerRunning, paused and
 * manualPause gate these paths. Watch time is stamped into OpusInfo, added up and reported
 * whenever playback stops or pauses.
 */
package com.zaltatro.shortvideoapp.module.listplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.DecodeModeConfig;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.protocol.ViewReportProtocol;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Auto-plays the videos of a scrolling list, one at a time.
 */

public class ListPlayManager {

    /**
     * Message codes used to carry player callbacks onto the handler's looper, switched on in
     * dispatchMessage.
     */
    protected final int msgFirstFrame = 1020;
    protected final int msgPrepared = 1030;
    protected final int msgCompletion = 1040;
    protected final int msgError = 1050;
    protected final int msgInfo = 1060;
    protected final int msgBufferStart = 1070;
    protected final int msgBufferEnd = 1080;
    private List<ListItem> items;
    private Activity activity;
    private ListItem selectedItem;
    private PlayCallback playCallback;
    private ListPlayHandler handler;
    private SVPlayerView playerView;
    /**
     * Starts from the decode-mode config; cleared for good on error cause 20, after which every
     * later source is set up for software decoding.
     */
    private volatile boolean hardwareSupported = DecodeModeConfig.isDecodeModeEnabled();
    /**
     * True while no source is started; stopPlay returns at once when set, and the error and
     * prepare handlers ignore late callbacks while it is set.
     */
    private volatile boolean playerStoppedFlag = true;
    private boolean receiverRegistered;
    private int retryCount;
    /**
     * Set when the timer is posted, cleared when the task finds nothing to play, loses focus or on
     * pause; while it stays set resumePlayback only clears its counters and returns.
     */
    private boolean pendingAutoPlay;
    private boolean networkConnected;
    private BroadcastReceiver networkReceiver;
    /**
     * Passed to the ListProvider so it can order candidates by scroll direction; dy of 0 counts as
     * downward.
     */
    private boolean scrollingDown;
    private Runnable timerTask;
    /**
     * timerRunning means a timer task is queued and not yet run; timerCancelled lets the task bail
     * out even if it was already taken off the queue.
     */
    private boolean timerRunning;
    private boolean timerCancelled;
    private int sourceType;
    private Runnable retryTask;
    /**
     * Last state seen by the scroll listener; 0 is SCROLL_STATE_IDLE, the only state in which
     * auto-play restarts.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private VideoItemView videoLayout;
    private boolean hasFocus = true;
    private volatile boolean paused = false;
    private boolean startedPlaying;
    /**
     * Static, so shared by every manager: the first timer after class load or a release waits 1000
     * ms, later ones 300 ms, once any URL has started.
     */
    private static boolean initialDelay = true;
    /**
     * Set only by the user pausing through togglePlayPause; it keeps resumePlayback and
     * connectivity changes from restarting playback.
     */
    private volatile boolean manualPause;
    private volatile boolean enabled = true;
    private ListProvider listProvider;

    /**
     * Holds the manager weakly so queued player messages do not keep it alive; messages arriving
     * after it is collected are dropped.
     */
    public static class ListPlayHandler extends Handler {
        private final WeakReference<ListPlayManager> managerRef;

        public ListPlayHandler(ListPlayManager manager, Looper looper) {
            super(looper);
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            ListPlayManager manager = managerRef.get();
            super.handleMessage(msg);
            if (manager != null) {
                manager.dispatchMessage(msg);
            }
        }
    }

    public interface PlayCallback {
        void onItemReady(OpusInfo info);
    }

    public void setPlayCallback(PlayCallback callback) {
        playCallback = callback;
    }

    public void setListProvider(ListProvider target) {
        listProvider = target;
    }

    public void attachScrollListener(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(createScrollListener(true));
        }
    }

    /**
     * On idle, with checkTop the timer starts only when the RecyclerView's top edge sits at 0 in
     * its parent, otherwise any pending timer is stopped; every non-idle state also stops the
     * timer, though current playback keeps running.
     */
    public RecyclerView.OnScrollListener createScrollListener(final boolean checkTop) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (checkTop) {
                        if (recyclerView.getTop() == 0) {
                            startTimer();
                        } else {
                            stopTimer();
                        }
                    } else {
                        startTimer();
                        return;
                    }
                    return;
                }
                stopTimer();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollingDown = (dy >= 0);
                // Runs on every scroll step, so the playing item is stopped as soon as its layout
                // source reports it offscreen.
                releaseOffscreenItem();
            }
        };
    }

    /**
     * Only acts while a source is playing. Time is added up and reported before the selection is
     * cleared, since both read selectedItem; clearing it makes the next timer pick a fresh item.
     */
    public void releaseOffscreenItem() {
        VideoLayoutSource source = selectedItem != null ? selectedItem.videoLayoutSource : null;
        if (!playerStoppedFlag && source != null && source.isOffscreen()) {
            accumulatePlayDuration();
            reportPlayDuration();
            stopPlay();
            manualPause = false;
            selectedItem = null;
            retryCount = 0;
        }
    }

    /**
     * Converts the added-up milliseconds to whole seconds, e.g. 12500 ms reports 12, then zeroes
     * the total so the same time is not reported twice.
     */
    private void reportPlayDuration() {
        if (selectedItem != null && selectedItem.opusInfo != null) {
            long duration = selectedItem.opusInfo.getPlayDuration();
            if (duration > 0) {
                if (sourceType == 1) {
                    StatisticsReporter.onEvent("dk_focus_list_video_auto_stop",
                        selectedItem.opusInfo.id, "" + (int) (duration / 1000));
                }
                reportWatchTime((int) (duration / 1000));
                selectedItem.opusInfo.setPlayDuration(0);
            }
        }
    }

    /**
     * Setting paused first makes startTimer refuse to post and the error and completion handlers
     * return early; time is added up before stopPlay ends the session.
     */
    public void pausePlayback() {
        paused = true;
        accumulatePlayDuration();
        reportPlayDuration();
        logDebug("pause");
        pendingAutoPlay = false;
        unregisterNetworkReceiver();
        stopTimer();
        stopPlay();
    }

    /**
     * Does nothing while disabled. The timer restarts only if the user had not paused and the list
     * is idle.
     */
    public void resumePlayback() {
        if (!enabled) {
            return;
        }
        retryCount = 0;
        paused = false;
        logDebug("resume");
        if (pendingAutoPlay) {
            return;
        }
        registerNetworkReceiver();
        logDebug("resume  isManualPause: " + manualPause);
        if (!manualPause && scrollState == 0) {
            startTimer();
        }
    }

    public void setEnabled(boolean target) {
        enabled = target;
    }

    /**
     * Empty hook called once from the constructor; a subclass may override it.
     */
    public void init() {
    }

    /**
     * The receiver is unregistered and the player stopped before activity and selectedItem are
     * nulled, because both steps need those references; resetting the static delay makes the next
     * manager wait 1000 ms again.
     */
    public void release() {
        stopTimer();
        unregisterNetworkReceiver();
        stopPlay();
        initialDelay = true;
        activity = null;
        videoLayout = null;
        listProvider = null;
        timerTask = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        selectedItem = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * The receiver is created once and reused; the registered flag prevents a second registration
     * on repeated resumes. On connectivity change it restarts the timer if connected, idle and not
     * user-paused, otherwise it stops both the timer and playback.
     */
    public void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    networkConnected = NetworkUtils.isNetworkAvailable(context);
                    if (networkConnected && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!manualPause) {
                            startTimer();
                        }
                    } else {
                        stopTimer();
                        stopPlay();
                    }
                }
            };
        }
        if (activity != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            activity.registerReceiver(networkReceiver, filter);
            receiverRegistered = true;
        }
    }

    public void unregisterNetworkReceiver() {
        if (activity != null && networkReceiver != null && receiverRegistered) {
            activity.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Errors that arrive while paused or after playback stopped only reset the retry count. For
     * causes 1, 3, 4 and 10 the count is checked before it is raised: errors one to four give
     * counts 1 to 4 and each retries, and the fifth sees 4, resets to 0 and stops. Cause 20 turns
     * off hardware decoding; playNext then takes the first entry of the last fetched list, so with
     * that list unchanged the same entry restarts in software. Other causes only show the loading
     * and cover views.
     */
    public void onPlayerError(int cause, int ext) {
        logDebug(" error " + cause + " mSVRetryTimes: " + retryCount);
        if (paused) {
            retryCount = 0;
            return;
        }
        if (playerStoppedFlag) {
            retryCount = 0;
            return;
        }
        if (videoLayout != null) {
            videoLayout.showLoading();
            videoLayout.showCover();
        }
        if (cause == 1 || cause == 3 || cause == 4 || cause == 10) {
            if (retryCount <= 3) {
                retryCount = retryCount + 1;
                if (selectedItem != null) {
                    retryPlay();
                } else {
                    playNext();
                }
            } else {
                retryCount = 0;
                stopPlay();
            }
        } else if (cause == 20) {
            hardwareSupported = false;
            stopPlay();
            playNext();
        }
    }

    /**
     * Stops the view directly rather than through stopPlay so the item stays bound with
     * viewInflated set; startPlayUrl then reuses the same player view. The caller makes sure
     * selectedItem is non-null.
     */
    private void retryPlay() {
        if (playerView != null) {
            startedPlaying = false;
            cancelRetryTask();
            playerView.stopPlay();
            playerStoppedFlag = true;
        }
        startPlayUrl(selectedItem.opusInfo.getPlayUrl());
    }

    /**
     * Loops the video: adds the finished run to the total, rewinds to 0 and restarts the clock
     * instead of moving to another item.
     */
    private void onPlayComplete() {
        logDebug("onComplete");
        if (paused) {
            retryCount = 0;
            return;
        }
        if (!playerStoppedFlag) {
            accumulatePlayDuration();
            retryCount = 0;
            if (playerView != null) {
                playerView.seekTo(0);
                markPlayStartTime();
            }
        } else {
            retryCount = 0;
        }
    }

    /**
     * The callback hears about every prepare, even one that is then dropped. Playback starts only
     * if the source is still wanted and no timer is queued; if a new timer is pending because the
     * list went idle again, the prepared video is stopped so the timer's choice wins.
     */
    public void onPlayerPrepared() {
        logDebug("prepared");
        if (playCallback != null && selectedItem != null) {
            playCallback.onItemReady(selectedItem.opusInfo);
        }
        if (playerView != null && !playerStoppedFlag && !timerRunning) {
            logDebug("on prepared=>startPlay");
            prepareForPlay();
            startPlayerView();
            startedPlaying = true;
            markPlayStartTime();
            if (sourceType == 1) {
                StatisticsReporter.onEvent("dk_focus_list_video_auto_play", selectedItem.opusInfo.id);
            }
        } else if (timerRunning) {
            logDebug("on prepared=>stopPlay ");
            accumulatePlayDuration();
            stopPlay();
        }
    }

    /**
     * On the first rendered frame the cover is swapped for video, but only if playback was not
     * stopped meanwhile.
     */
    public void onRendered() {
        logDebug("onRendered." + (selectedItem != null ? selectedItem.toString() : "mSelectedItem is null"));
        if (!playerStoppedFlag) {
            if (videoLayout != null) {
                videoLayout.showVideo(selectedItem != null);
                videoLayout.showStopIcon();
            }
        }
    }

    private void onBufferEnd() {
        logDebug("onBufferEnd");
        if (videoLayout != null) {
            videoLayout.showStopIcon();
        }
    }

    private void onBufferStart() {
        logDebug("onBuffer");
        if (videoLayout != null) {
            videoLayout.showLoading();
        }
    }

    /**
     * The task is created once and reused. Posting is refused while paused, while a timer is
     * queued or while a source is playing, so startTimer is a no-op during playback;
     * removeCallbacks keeps at most one copy queued.
     */
    public void startTimer() {
        logDebug("starTimer: isPaused: " + paused + " mTimerRunning: " + timerRunning + " mPlayerStopped: " + playerStoppedFlag + " mHasFocus: " + hasFocus);
        if (timerTask == null) {
            timerTask = new Runnable() {
                @Override
                public void run() {
                    logDebug("timer start");
                    // Cleared before anything else so onPlayerPrepared, which refuses to start
                    // while a timer is queued, can start the chosen video.
                    timerRunning = false;
                    if (timerCancelled || !hasFocus) {
                        if (!hasFocus) {
                            pendingAutoPlay = false;
                            unregisterNetworkReceiver();
                        }
                        return;
                    }
                    if (listProvider != null) {
                        // Fetches a fresh candidate list each run, ordered by the provider for the
                        // last scroll direction; with no provider the task returns and leaves
                        // pendingAutoPlay set.
                        items = listProvider.getListItems(scrollingDown);
                    } else {
                        return;
                    }
                    if (items == null || items.isEmpty()) {
                        pendingAutoPlay = false;
                        return;
                    }
                    ListItem newItem = pollNextItem();
                    if (canPlayItem(newItem)) {
                        playItem(newItem);
                    } else {
                        pendingAutoPlay = false;
                    }
                }
            };
        }
        if (!paused && !timerRunning && playerStoppedFlag && hasFocus) {
            pendingAutoPlay = true;
            timerRunning = true;
            timerCancelled = false;
            handler.removeCallbacks(timerTask);
            handler.postDelayed(timerTask, initialDelay ? 1000 : 300);
        }
    }

    /**
     * The cancelled flag makes repeated calls no-ops until the next startTimer posts again.
     */
    public void stopTimer() {
        if (handler != null && !timerCancelled) {
            timerCancelled = true;
            timerRunning = false;
            handler.removeCallbacks(timerTask);
        }
    }

    /**
     * Unbinds the current selection before looking at candidates, even when none turns out to be
     * playable; the head is returned but not removed from the list.
     */
    private ListItem pollNextItem() {
        if (items == null || items.isEmpty()) {
            return null;
        }
        if (selectedItem != null) {
            unbindPlayer(selectedItem);
            selectedItem = null;
        }
        if (items.size() == 0) {
            return null;
        }
        ListItem item = items.get(0);
        if (item != null && item.opusInfo != null) {
            logDebug("new item");
            return item;
        }
        return null;
    }

    /**
     * An entry with no layout source or an offscreen one is removed and the next head is tried;
     * each step shrinks the list by one, so it ends when a visible entry is found or the list runs
     * out. For a visible entry, stopPlay halts any running source before the new URL is bound and
     * prepared.
     */
    private void playItem(ListItem item) {
        if (item == null) {
            return;
        }
        if (item.videoLayoutSource == null || item.videoLayoutSource.isOffscreen()) {
            if (items != null && items.contains(item)) {
                items.remove(item);
            }
            playItem(pollNextItem());
        } else {
            selectedItem = item;
            stopPlay();
            startPlayUrl(selectedItem.opusInfo.getPlayUrl());
        }
    }

    /**
     * Sends the view report for the selected video with the time in whole seconds.
     */
    public void reportWatchTime(int time) {
        if (selectedItem != null && selectedItem.opusInfo != null) {
            new ViewReportProtocol(AppContext.getContext()).reportView(selectedItem.opusInfo.getId(), time, 1, null);
        }
    }

    private void playNext() {
        logDebug("play next");
        if (videoLayout != null) {
            videoLayout.showCover();
        }
        ListItem newItem = pollNextItem();
        if (newItem != null) {
            playItem(newItem);
        } else {
            stopPlay();
        }
    }

    /**
     * An empty URL leaves the item selected but nothing started. bindPlayer runs first so
     * playerView points at this item's view; the stopped flag is cleared before prepareAsync so
     * the prepare and render callbacks are not ignored.
     */
    private void startPlayUrl(String str) {
        logDebug("play: " + str);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        bindPlayer(selectedItem);
        if (playerView != null) {
            attachPlayerListener();
            initialDelay = false;
            playerStoppedFlag = false;
            startedPlaying = false;
            markPlayStartTime();
            prepareForPlay();
            setPlayerSource(str, hardwareSupported);
        }
    }

    public void prepareForPlay() {
    }

    /**
     * With Wi-Fi, or a copy already in the download proxy's cache, the item passes; otherwise any
     * available network passes. Only with no network and no cached copy does it show the error
     * toast and refuse.
     */
    private boolean canPlayItem(ListItem item) {
        if (activity == null || activity.isFinishing() || item == null) {
            return false;
        }
        if (DeviceUtil.isWifiConnected(activity) || item.opusInfo != null && MediaDownload.getProxy().isCached(item.opusInfo.getPlayUrl())) {
            return true;
        }
        if (DeviceUtil.isNetworkAvailable(activity)) {
            return true;
        }
        ToastUtils.showToast(activity, activity.getString(R.string.fx_network_error_off));
        return false;
    }

    /**
     * The flag picks hardware decoding; the prepare result comes back through the listener's
     * onPrepared as a message.
     */
    public void setPlayerSource(String str, boolean flag) {
        if (playerView != null) {
            logDebug("setPlayerSource:  source -> " + str + " isSupportHardware: ");
            DataSource dataSource = new DataSource();
            dataSource.setPath(str);
            dataSource.setUseHardware(flag);
            playerView.setDataSource(activity, dataSource);
            playerView.prepareAsync();
        }
    }

    /**
     * Idempotent thanks to the stopped flag; the item is unbound only if its player view was
     * bound.
     */
    public void stopPlay() {
        logDebug("stop play. flag= " + playerStoppedFlag);
        if (playerStoppedFlag) {
            return;
        }
        if (playerView != null) {
            startedPlaying = false;
            playerView.stopPlay();
            cancelRetryTask();
            playerStoppedFlag = true;
        }
        if (selectedItem != null && selectedItem.viewInflated) {
            unbindPlayer(selectedItem);
        }
    }

    private void cancelRetryTask() {
        if (retryTask != null && handler != null) {
            handler.removeCallbacks(retryTask);
        }
    }

    /**
     * Moves the last-played mark from the previous layout to this one. The player view and
     * container size are taken only on the first bind after an unbind; while viewInflated stays
     * set, the existing playerView is kept.
     */
    private void bindPlayer(ListItem item) {
        if (item == null || item.videoLayoutSource == null) {
            return;
        }
        VideoItemView view = item.videoLayoutSource.getVideoLayout();
        if (view == null) {
            return;
        }
        if (videoLayout != null) {
            videoLayout.setLastPlay(false);
        }
        videoLayout = view;
        videoLayout.setLastPlay(true);
        view.showCover();
        view.showLoading();
        view.startMarquee();
        logDebug("bindPlayer : playViewInflated: " + item.viewInflated);
        if (!item.viewInflated) {
            item.viewInflated = true;
            playerView = view.getVideoView();
            setContainerSize(view.getContainerWidth(), view.getContainerHeight());
            attachPlayerListener();
        }
    }

    /**
     * Clears viewInflated so the next bind re-fetches the view, and detaches the listener so late
     * callbacks from that view reach no handler; the manager's playerView and videoLayout are
     * cleared whichever item is passed.
     */
    private void unbindPlayer(ListItem item) {
        logDebug("unbind");
        if (item != null && item.videoLayoutSource != null) {
            item.viewInflated = false;
            VideoItemView view = item.videoLayoutSource.getVideoLayout();
            if (view != null) {
                view.stopMarquee();
                view.showCover();
                view.showPlayIcon();
                SVPlayerView videoView = view.getVideoView();
                if (videoView != null) {
                    videoView.stopPlay();
                    videoView.setPlayerListener(null);
                }
            }
            playerView = null;
            videoLayout = null;
        }
    }

    /**
     * Returns an empty string when nothing is selected.
     */
    public String getCurrentOpusId() {
        return selectedItem != null ? selectedItem.opusInfo.getId() : "";
    }

    /**
     * With nothing bound a tap asks for auto-play. A playing video is paused and marked as paused
     * by the user; a paused one resumes in place with a fresh clock; a stopped one waits for the
     * timer to choose again.
     */
    public void togglePlayPause() {
        logDebug("clickPauseOrPlay");
        retryCount = 0;
        String id = "";
        if (selectedItem == null || videoLayout == null) {
            manualPause = false;
            startTimer();
            return;
        }
        if (selectedItem.opusInfo != null) {
            id = selectedItem.opusInfo.id;
        }
        if (playerView != null && isPlayerPlaying()) {
            pausePlayerView();
            videoLayout.showPlayIcon();
            manualPause = true;
            accumulatePlayDuration();
            if (sourceType == 1) {
                StatisticsReporter.onEvent("dk_focus_list_video_stop_btn_click", id);
            }
        } else {
            manualPause = false;
            if (isPlayerPausing()) {
                prepareForPlay();
                startPlayerView();
                videoLayout.showStopIcon();
                markPlayStartTime();
            } else {
                startTimer();
            }
            if (sourceType == 1) {
                StatisticsReporter.onEvent("dk_focus_list_video_play_btn_click", id);
            }
        }
    }

    private boolean isPlayerPlaying() {
        return playerView != null && playerView.isPlaying();
    }

    private void pausePlayerView() {
        if (playerView != null) {
            playerView.pausePlay();
        }
    }

    private boolean isPlayerPausing() {
        return playerView != null && playerView.isPausing();
    }

    private void startPlayerView() {
        if (playerView != null) {
            playerView.startPlay();
        }
    }

    private void logDebug(String str) {
        // Tags the message with the method that called the logging method's caller.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        LogUtil.debug("ListSvPlayManager", "Called by " + stackTraceElement.getClassName() + "@" + stackTraceElement.getMethodName() + ": " + str);
    }

    /**
     * Every callback is turned into a message so handling runs on the handler's main looper,
     * whatever thread the player calls from.
     */
    private void attachPlayerListener() {
        if (playerView != null) {
            playerView.setPlayerListener(new IMediaPlayerListener() {
                @Override
                public void onBufferingUpdate(IVideoPlayer iVideoPlayer, int i) {
                }

                @Override
                public void onBufferingStart(IVideoPlayer iMediaPlayer, int i, int i1) {
                    // Buffer start and end are delayed 100 ms and cancel each other, so a stall
                    // shorter than that never shows the loading view.
                    if (handler == null) {
                        return;
                    }
                    logDebug("onBufferingStart i:" + i + ", i1 = " + i1);
                    handler.removeMessages(msgBufferEnd);
                    handler.sendEmptyMessageDelayed(msgBufferStart, 100);
                }

                @Override
                public void onBufferingEnd(IVideoPlayer iMediaPlayer, int i) {
                    if (handler == null) {
                        return;
                    }
                    logDebug("onBufferingEnd i:" + i);
                    handler.removeMessages(msgBufferStart);
                    handler.sendEmptyMessageDelayed(msgBufferEnd, 100);
                }

                @Override
                public void onCompletion(IVideoPlayer iMediaPlayer) {
                    if (handler == null) {
                        return;
                    }
                    handler.obtainMessage(msgCompletion).sendToTarget();
                }

                @Override
                public boolean onError(IVideoPlayer iVideoPlayer, int i, int i1) {
                    if (handler == null) {
                        return false;
                    }
                    // The player's error codes ride in arg1 and arg2 for onPlayerError.
                    Message msg = handler.obtainMessage(msgError);
                    msg.arg1 = i;
                    msg.arg2 = i1;
                    msg.sendToTarget();
                    return false;
                }

                @Override
                public void onFirstFrameDemux(IVideoPlayer iMediaPlayer) {
                }

                @Override
                public void onFirstFrameRender(IVideoPlayer iMediaPlayer) {
                    if (handler == null) {
                        return;
                    }
                    // A pending buffer-start message is dropped so the loading view does not cover
                    // the first frame.
                    handler.removeMessages(msgBufferStart);
                    handler.sendEmptyMessage(msgFirstFrame);
                }

                @Override
                public void onInfo(IVideoPlayer iMediaPlayer, int i, int i1) {
                    if (handler == null) {
                        return;
                    }
                    Message msg = handler.obtainMessage(msgInfo);
                    msg.arg1 = i;
                    msg.arg2 = i1;
                    msg.sendToTarget();
                }

                @Override
                public void onPrepared(IVideoPlayer iMediaPlayer) {
                    if (handler == null) {
                        return;
                    }
                    // Errors still queued from before prepare are dropped so they are not handled
                    // after playback starts.
                    handler.removeMessages(msgError);
                    handler.obtainMessage(msgPrepared).sendToTarget();
                }

                @Override
                public void onSeekComplete(IVideoPlayer iMediaPlayer) {
                }

                @Override
                public void onStopped(IVideoPlayer iMediaPlayer) {
                }
            });
        }
    }

    private void setContainerSize(int width, int height) {
        if (playerView != null) {
            playerView.setContainerDimen(3, width, height);
        }
    }

    /**
     * Any info event resets the retry count; info codes 2 and 3 drive the same loading and
     * stop-icon views as the buffering callbacks.
     */
    private void onPlayerInfo(int what, int extra) {
        logDebug("On player info: what = " + what + ", extra = " + extra);
        retryCount = 0;
        if (what == 2) {
            logDebug("On player info buffer start");
            if (videoLayout != null) {
                videoLayout.showLoading();
            }
        } else if (what == 3) {
            logDebug("On player info buffer end");
            if (videoLayout != null) {
                videoLayout.showStopIcon();
            }
        }
    }

    /**
     * Unknown codes are ignored; it always returns false.
     */
    public boolean dispatchMessage(Message message) {
        switch (message.what) {
            case msgFirstFrame:
                onRendered();
                break;

            case msgPrepared:
                onPlayerPrepared();
                break;

            case msgCompletion:
                onPlayComplete();
                break;

            case msgError:
                onPlayerError(message.arg1, message.arg2);
                break;

            case msgInfo:
                onPlayerInfo(message.arg1, message.arg2);
                break;

            case msgBufferStart:
                onBufferStart();
                break;

            case msgBufferEnd:
                onBufferEnd();
                break;
        }
        return false;
    }

    /**
     * Wall-clock milliseconds, read by accumulatePlayDuration.
     */
    private void markPlayStartTime() {
        if (selectedItem != null && selectedItem.opusInfo != null) {
            selectedItem.opusInfo.setPlayStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Adds the time since the stamp and zeroes the stamp, so a second call adds nothing: started
     * at 10000 and called at 13500 adds 3500 ms. A negative gap adds nothing but still clears the
     * stamp.
     */
    public void accumulatePlayDuration() {
        if (selectedItem != null && selectedItem.opusInfo != null && selectedItem.opusInfo.getPlayStartTime() > 0) {
            long duration = System.currentTimeMillis() - selectedItem.opusInfo.getPlayStartTime();
            if (duration > 0) {
                selectedItem.opusInfo.setPlayDuration(duration + selectedItem.opusInfo.getPlayDuration());
            }
            selectedItem.opusInfo.setPlayStartTime(0L);
        }
    }

    public ListPlayManager(Activity activity, int sourceType) {
        this.activity = activity;
        this.sourceType = sourceType;
        // Built on the main looper, so every player message and timer task runs on the UI thread.
        handler = new ListPlayHandler(this, Looper.getMainLooper());
        networkConnected = NetworkUtils.isNetworkAvailable(activity);
        init();
    }
}
