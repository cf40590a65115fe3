/*
 * Drives the preview-and-edit screen for a recorded RecordSession. It reads the session from saved
 * state or SessionManager, keeps a clone as originalSession, and steers the bound SvEditPlayView
 * through filters, DJ and time effects, lyric sync and background music replacement. Player
 * listeners set in onSurfaceViewCreated lead into startPlayback, which starts lyric sync and
 * effect scheduling; pausePlayback bumps playToken to cancel queued effect work. Music picked
 * elsewhere is held as pending and swapped in on onResume, and the swap sets flags that
 * refreshLyric and the next onPrepared consume.
 */
package com.zaltatro.shortvideoapp.module.preupload.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterListManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.player.TopicInfoHolder;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideo.media.utils.asyn.AsyncTask;
import com.zaltatro.shortvideo.media.utils.asyn.IResult;
import com.zaltatro.shortvideo.media.utils.asyn.ITask;
import com.zaltatro.shortvideo.media.utils.asyn.ITaskHost;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.beauty.filter.SoundEffectConstants;
import com.zaltatro.shortvideoapp.module.beauty.panel.contract.IBeautyPanelView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.FingerprintHelper;
import com.zaltatro.shortvideoapp.module.effect.sound.SvSoundEffectEditFragment;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.preupload.contract.SvPreviewEditContract;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;
import com.zaltatro.video.helper.EncodeModeHelper;
import com.zaltatro.video.utils.AudioFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the ITaskHost passed to AsyncTask.loadAsync in scheduleEffects. Its liveness follows the
 * view's destroyed state.
 */
public class SvPreviewEditPresenter implements ITaskHost, SvPreviewEditContract.Presenter {
    // Constants
    private static final int SRC_PREVIEW_EDIT = 4;
    private static final int REQUEST_SELECT_MUSIC = 1001;
    private static final int REQUEST_CHANGE_SOUND_EFFECT = 1005;
    private static final String LOG_TAG = "SvPreviewEditPresenter";

    // View reference
    private SvPreviewEditContract.SvPreviewEditView view;

    // State
    private boolean fromRecordPage = false;
    /**
     * Working session being edited. It is package-private because EffectTask reads its effect
     * nodes and effect types. It is null when neither the bundle nor SessionManager supplied one.
     */
    RecordSession session;
    /**
     * Clone taken in loadArguments before any edits. goBack, restoreOriginalAudio and the cleanup
     * in onBgmReplaced compare file paths against it, so files belonging to the original draft are
     * kept. Stays null if there was no session or cloning failed.
     */
    private RecordSession originalSession;
    private FilterController filterController;
    private boolean filterAvailable;
    /**
     * Starts at -1 so the first selectFilter call, even for index 0, passes the change check and
     * applies the filter.
     */
    private int filterIndex = -1;
    private boolean hasUserVoice;
    private boolean lyricLoaded;

    // Playback control
    SvEditPlayView playView;
    /**
     * The view's handler, assigned only after the constructor's earlier steps. Lyric ticks, effect
     * runnables and replacement results are all posted here, and pausePlayback and the completion
     * listener clear it wholesale.
     */
    Handler handler;
    private volatile boolean paused = false;
    /**
     * True between onResume and onPause. onPrepared reads it to reapply mute and volume and to
     * seek to 0, which restarts playback through the seek listener.
     */
    private volatile boolean resumed = false;
    private boolean muted = false;

    // Lyrics
    private LyricManager lyricManager;
    /**
     * Self-rescheduling lyric sync, built once in the constructor. Setting stopped halts its next
     * reschedule.
     */
    private Runnable lyricProgressTask;
    private boolean stopped = false; // lyric sync stopped flag

    // Subscriptions
    private Subscription recognController; // song recognition subscription
    /**
     * Created on the first addSubscription and unsubscribed as a whole in onDestroy.
     */
    private CompositeSubscription subscriptions; // general subscriptions

    // Change pending operations flags
    private boolean musicChangedPending = false; // music change pending
    /**
     * Set after a music replacement so the next refreshLyric reports through onLyricLoaded whether
     * usable lyrics exist. Cleared when consumed.
     */
    private boolean lyricRefreshPending = false; // lyric refresh pending
    /**
     * Set after a music replacement so the next onPrepared reapplies the session's stored filter
     * directly instead of going through selectFilter.
     */
    private boolean filterRestorePending = false; // filter restore pending

    // Volume defaults
    private static final int DEFAULT_TRACK_VOLUME = 50;

    // Pending transient state
    private volatile boolean resumePending;
    private long savedPosition;
    private int defaultSource = SRC_PREVIEW_EDIT;
    /**
     * Audio chosen in the music picker. It is applied in onResume through applyPendingMusic while
     * musicChangedPending is set.
     */
    private AudioEntity pendingAudio;

    // Playback state
    volatile int playToken; // playback generation token

    /**
     * Order matters: loadArguments must set session before anything reads it, and handler is only
     * assigned after setPresenter, so none of the earlier steps may post to it. initView runs only
     * when a session was found; otherwise loadArguments has already told the view through
     * onSessionMissing. The intent must be non-null because handleIntent reads an extra from it.
     */
    public SvPreviewEditPresenter(SvPreviewEditContract.SvPreviewEditView view, Bundle args, Intent intent) {
        this.view = view;

        // Load arguments
        this.loadArguments(args);
        this.handleIntent(intent);

        initLyricProgressTask();
        this.initFilter();

        // Set presenter
        this.view.setPresenter(this);

        this.handler = this.view.getHandler();

        // Initialize UI
        if (session != null) {
            this.view.initView();
        }
    }

    private void handleIntent(Intent intent) {
        // Read once here and cleared by the first onPrepared, which then selects filter 0 instead
        // of the session's stored filter.
        fromRecordPage = intent.getBooleanExtra("from_record_page", false);
    }

    private void initFilter() {
        // Loads the filter list once per presenter. filterAvailable keeps whether loadFilters
        // succeeded.
        if (filterController == null) {
            FilterListManager filterControllerImpl = new FilterListManager(view.getContext());
            filterAvailable = filterControllerImpl.loadFilters();
            filterController = filterControllerImpl;
        }
    }

    public boolean hasDjSource() {
        // Requires a non-null session.
        return session.hasDJSource();
    }

    @Override
    public void refreshUi() {
        // Audio mixing is offered only in accompany mode outside multi-show mode. The sound panel
        // needs a session that is neither multi-show nor upload mode, has music, and still has the
        // user's voice. Ting UGC sessions cannot change music.
        refreshLyric();

        updateMusicInfo();
        recognizeSong();

        if (session != null) {
            boolean isPureUgc = session.isUgcFromTing();
            boolean canAudioMix = session.isAccompanyMode() && !session.isMultiShowMode();
            view.setAudioMixEnabled(canAudioMix);

            boolean canSound = !session.isMultiShowMode() && !session.isUploadMode()
                    && session.hasMusic() && hasUserVoice;
            view.setSoundEnabled(canSound);

            view.setMusicChangeEnabled(!isPureUgc);
            view.setPureUgcMode(isPureUgc);
        }
    }

    /**
     * 选择了滤镜
     */
    @Override
    public void selectFilter(int filterIndex) {
        // Acts only when the index changes, so selecting the same filter again does nothing. The
        // view receives the controller's selected index, read back after setFilterIndex rather
        // than taken from the argument. The statistics event carries the filter's identity, or an
        // empty string when there is no filter or no identity.
        if (this.filterIndex != filterIndex) {
            this.filterIndex = filterIndex;

            filterController.setFilterIndex(this.filterIndex);

            this.view.updateFilterSelection(filterController.getSelectedFilterIndex());

            SVFilterDataEntity entity = filterController.getCurrentFilter();
            session.setFilterData(entity);

            StatisticsReporter.onEvent("dk_record_edit_filter_select", entity == null || entity.getAndroid_identity() == null ? "" : entity.getAndroid_identity());
        }
    }

    /**
     * 滑动了滤镜
     */
    @Override
    public void scrollToFilter(int filterIndex) {
        // Same steps as selectFilter for a swipe, except the view is notified through
        // updateFilterScroll, after the session has been updated.
        if (this.filterIndex != filterIndex) {
            this.filterIndex = filterIndex;

            filterController.setFilterIndex(this.filterIndex);

            SVFilterDataEntity entity = filterController.getCurrentFilter();
            session.setFilterData(entity);

            view.updateFilterScroll(filterController.getSelectedFilterIndex());

            StatisticsReporter.onEvent("dk_record_edit_filter_select", entity == null || entity.getAndroid_identity() == null ? "" : entity.getAndroid_identity());
        }
    }

    /**
     * Blends two filters during a swipe. When dragging to the next page, the filter at position is
     * paired with the one after it, clamped to the last index, so position 4 of 5 filters pairs
     * with itself. Otherwise it is paired with the currently selected filterIndex. Empty model
     * names become null, and the weight passed on is 1 - positionOffset, so an offset of 0.3 gives
     * 0.7.
     */
    @Override
    public void onFilterScrolled(int position, float positionOffset, int positionOffsetPixels, int dragEffect) {
        String maxFilter;
        String minFilter;
        float maxFilterStrength;
        float minFilterStrength;
        if (dragEffect == SoundEffectConstants.DRAG_TO_NEXT) {
            int nextPoint = Math.min(position + 1, filterController.getCount() - 1);
            maxFilter = filterController.getModel(position);
            maxFilterStrength = filterController.getFilterIntensity(position);
            minFilter = filterController.getModel(nextPoint);
            minFilterStrength = filterController.getFilterIntensity(nextPoint);
        } else {
            maxFilter = filterController.getModel(position);
            maxFilterStrength = filterController.getFilterIntensity(position);
            minFilter = filterController.getModel(filterIndex);
            minFilterStrength = filterController.getFilterIntensity(filterIndex);
        }

        if (playView != null) {
            playView.getEditEffectWrapper().filterSwitch(TextUtils.isEmpty(maxFilter) ? null : maxFilter, maxFilterStrength,
                    TextUtils.isEmpty(minFilter) ? null : minFilter, minFilterStrength, 1 - positionOffset);
        }
    }

    @Override
    public FilterController getFilterController() {
        return filterController;
    }

    @Override
    public boolean isFilterAvailable() {
        return filterAvailable;
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public void postMessage(int functionType, Message message) {
        // A null message is replaced with a pooled one. The function type unconditionally
        // overwrites what, so callers carry data in arg1, as onPrepared does with type 1 and the
        // duration.
        if (message == null) {
            message = Message.obtain();
        }

        message.what = functionType;

        view.onPresenterMessage(message);
    }

    /**
     * Puts a reverb-mode EffectParam spanning 0 to the recorded duration at the head of the
     * session's audio-effect list, both into the list from getAEParams and through addAENode. It
     * inserts only when the list is empty or its first entry is not already in reverb mode, so a
     * reverb node at the head is not added again on a later surface creation. The first
     * constructor argument is 6 in the empty case and -1 otherwise.
     */
    private void addReverbEffect() {
        RecordSession recordSession = this.session;
        if (recordSession == null) {
            return;
        }
        ArrayList<EffectParam> pEffectParams = recordSession.getAEParams();
        if (ListUtils.isEmpty(pEffectParams)) {
            EffectParam node = new EffectParam(6, 0, (int) recordSession.getRecordedDuration());
            node.setReverbMode(true);
            node.setmIndex(-1);
            pEffectParams.add(0, node);
            recordSession.addAENode(node);
        } else {
            if (!pEffectParams.get(0).isReverbMode()) {
                EffectParam node = new EffectParam(-1, 0, (int) recordSession.getRecordedDuration());
                node.setReverbMode(true);
                node.setmIndex(-1);
                pEffectParams.add(0, node);
                recordSession.addAENode(node);
            }
        }
    }

    /**
     * Lyrics are released, sync is stopped and the lyric view is hidden when there is no session,
     * no audio hash, or a Ting UGC session. The same happens when loading fails. When lyrics load,
     * visibility follows canShowLyric.
     */
    private void refreshLyric() {
        RecordSession session = this.session;
        if (session == null || TextUtils.isEmpty(session.getAudioHash())
                || session.isUgcFromTing()) {
            lyricLoaded = false;
            if (lyricManager != null) {
                lyricManager.release();
            }
            lyricManager = null;
            stopLyricSync();
            view.setLyricVisible(false);
        } else {
            this.lyricLoaded = loadLyric(session.getAudioHash());
            if (lyricLoaded) {
                if (canShowLyric()) {
                    view.setLyricVisible(true);
                } else {
                    view.setLyricVisible(false);
                }
            } else {
                this.lyricLoaded = false;
                if (lyricManager != null) {
                    lyricManager.release();
                }
                lyricManager = null;
                stopLyricSync();
                view.setLyricVisible(false);
            }
        }

        // Runs only after a music replacement. Lyrics count as found only when loaded data has at
        // least two words, so data with zero or one word reports false. Removing the recognition
        // subscription from the composite also unsubscribes it in RxJava 1, so a pending
        // recognition result no longer reaches the view.
        if (lyricRefreshPending) {
            lyricRefreshPending = false;
            boolean lyricFound;
            if (lyricLoaded) {
                if (lyricManager != null) {
                    LyricData lyricData = lyricManager.getLyricData();
                    if (lyricData == null || lyricData.getWords().length < 2) {
                        lyricFound = false;
                    } else {
                        lyricFound = true;
                    }
                } else {
                    lyricFound = false;
                }
            } else {
                lyricFound = false;
            }
            if (subscriptions != null && recognController != null) {
                subscriptions.remove(recognController);
            }
            view.onLyricLoaded(lyricFound);
        }
    }

    /**
     * The hash only gates loading; the file itself comes from session.getLyricPath. The
     * LyricManager is created lazily and attached to the view's lyric view once. It stays attached
     * even when this returns false, and refreshLyric then releases it. Load exceptions are logged
     * and treated as no lyrics.
     */
    private boolean loadLyric(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        } else {
            if (lyricManager == null) {
                lyricManager = LyricManager.newInstance();
                lyricManager.addLyricView(view.getLyricView());
            }

            String lyricFilePath = session.getLyricPath();
            if (!FileUtils.exists(lyricFilePath)) {
                return false;
            } else {
                LyricInfo lyricInfo = null;
                try {
                    lyricInfo = lyricManager.loadLyric(lyricFilePath);
                } catch (Exception e) {
                    LogUtil.debug(LOG_TAG, Log.getStackTraceString(e));
                }
                if (lyricInfo == null || lyricInfo.lyricData == null) {
                    return false;
                } else {
                    lyricManager.setLyricData(lyricInfo.lyricData);
                    return true;
                }
            }
        }
    }

    private void initLyricProgressTask() {
        // Each run syncs lyrics at the song position: the clip's start in the song plus the player
        // position, e.g. start 30000 and position 1500 give 31500. It then queues itself again 200
        // ms later. Rescheduling ends once stopped is set or the session loses its audio hash.
        lyricProgressTask = new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    RecordSession session = SvPreviewEditPresenter.this.session;
                    if (session != null && !TextUtils.isEmpty(session.getAudioHash())) {
                        if (playView != null) {
                            syncLyricAt(session.getStartMls() + playView.getCurrentPosition());
                        }

                        scheduleLyricSync(200);
                    }
                }
            }
        };
    }

    /**
     * Removes any queued copy first, so this path leaves at most one lyric tick pending. A zero
     * delay posts for the next handler turn.
     */
    private void scheduleLyricSync(long delayMillis) {
        handler.removeCallbacks(lyricProgressTask);
        if (delayMillis != 0) {
            handler.postDelayed(lyricProgressTask, delayMillis);
        } else {
            handler.post(lyricProgressTask);
        }
    }

    private void syncLyricAt(long position) {
        updateLyricProgress(false, position);
    }

    /**
     * Clears stopped before checking visibility. When lyrics can show, it resets the row index and
     * syncs once at the raw player position. It then runs the task directly, which syncs again at
     * startMls plus position and schedules the next tick.
     */
    private void resumeLyricSync() {
        stopped = false;
        if (canShowLyric()) {
            view.setLyricVisible(true);
            long playerPosition = playView.getCurrentPosition();
            long duration = playView.getDuration();
            LogUtil.debug(LOG_TAG, "playPosition " + playerPosition);
            LogUtil.debug(LOG_TAG, "duration " + duration);
            // 此处应该刷新到当前时间点 而不是recorded mls
            updateLyricProgress(true, playerPosition);

            if (lyricProgressTask != null)
                lyricProgressTask.run();
        }
    }

    /**
     * Does nothing while stopped or hidden. The session's adjustMs shifts the sync point, so
     * position 31500 with adjustMs -200 syncs at 31300. resetRowIndex resets the manager's row
     * index first, as resumeLyricSync requests when playback restarts.
     */
    private void updateLyricProgress(boolean resetRowIndex, long position) {
        LogUtil.debug(LOG_TAG, "updateLyricProgress: isStoped : " + stopped + "canShowLyric: " + canShowLyric());
        if (stopped || !canShowLyric()) {
            return;
        }
        LyricManager lyricManager = this.lyricManager;
        if (lyricManager != null) {
            if (resetRowIndex) {
                lyricManager.resetRowIndex();
            }

            lyricManager.syncLyric(position + session.getAdjustMs());

            lyricManager.refreshAll();
        }
    }

    /**
     * Removing the queued task ends the periodic loop. stopped stays set until resumeLyricSync
     * clears it, and updateLyricProgress is blocked in the meantime.
     */
    private void stopLyricSync() {
        stopped = true;
        handler.removeCallbacks(lyricProgressTask);
    }

    /**
     * Needs both the session's lyric switch and successfully loaded lyrics; requires a non-null
     * session.
     */
    private boolean canShowLyric() {
        return session.isShowLyric() && lyricLoaded;
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Does nothing until bindPlayerView has supplied a player. Lyrics resume before effects
        // are scheduled, and both read the player position just after start.
        if (playView != null) {
            playView.start();
            // 开始递送歌词 传入当前播放位置
            resumeLyricSync();

            scheduleEffects();
        }
    }

    /**
     * Sets the effect found one unit past the current position right away. It then increments
     * playToken before creating the EffectTask, so the task captures the new token, while tasks
     * and EffectRunnables from earlier starts see a mismatch and do nothing. The async result
     * callbacks are empty.
     */
    private void scheduleEffects() {
        RecordSession session = this.session;

        int startEffect = session.checkEffectType(new RecordSession.EffectNode(-1, playView.getCurrentPosition() + 1));
        LogUtil.debug(LOG_TAG, "start play with effect :" + startEffect);
        playView.getEditEffectWrapper().setTimeEffect(startEffect);
        playToken++;

        AsyncTask.loadAsync(SvPreviewEditPresenter.this, new EffectTask(SvPreviewEditPresenter.this), new IResult<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Saved state wins: a session parcelled under KEY_SAVE_SESSION_PUBLISH is registered with
     * SessionManager and used. Otherwise SessionManager supplies one for the activity's key_src
     * extra, defaulting to 4, and view.getContext() must be an Activity. In both paths, a session
     * with music but no DJ entity gets one built from its audio path, beats, chords and tonality,
     * which applyDjEffect dereferences.
     */
    private RecordSession readSession(Bundle bundle) {
        if (bundle != null) {
            RecordSession recordSession = bundle.getParcelable("KEY_SAVE_SESSION_PUBLISH");
            if (recordSession != null) {
                if (recordSession.hasMusic() && recordSession.getDJEntity() == null) {
                    AudioDJEntity djEntity = new AudioDJEntity();
                    djEntity.createMusicInfo(recordSession.getAudioPath(), recordSession.getAudioDbeats(), recordSession.getAudioChords(), recordSession.getAudioTonality());
                    recordSession.setDJEntity(djEntity);
                }
                SessionManager.getInstance().updateSession(recordSession);
                return recordSession;
            }
        }

        int src = ((Activity) view.getContext()).getIntent().getIntExtra("key_src", SRC_PREVIEW_EDIT);
        if (LogUtil.DEBUG) {
            LogUtil.debug(LOG_TAG, "preEdit src: " + src);
        }
        RecordSession recordSession = SessionManager.getInstance().obtainSession(src);
        if (recordSession != null && recordSession.hasMusic() && recordSession.getDJEntity() == null) {
            AudioDJEntity djEntity = new AudioDJEntity();
            djEntity.createMusicInfo(recordSession.getAudioPath(), recordSession.getAudioDbeats(), recordSession.getAudioChords(), recordSession.getAudioTonality());
            recordSession.setDJEntity(djEntity);
        }
        return recordSession;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked song is only recorded here, together with an update of the session's paid-audio
        // info. The replacement itself waits for onResume, which Android calls after this
        // callback, through applyPendingMusic. data must be non-null on RESULT_OK. Returning from
        // the sound-effect screen reapplies the session's background audio whatever the result
        // code.
        LogUtil.debug(LOG_TAG, "onActivityResult");
        if (requestCode == REQUEST_SELECT_MUSIC) {
            if (resultCode == Activity.RESULT_OK) {
                musicChangedPending = true;
                pendingAudio = data.getParcelableExtra("music");
                if (this.session != null) {
                    this.session.updatePayAudioInfo(pendingAudio);
                }
                StatisticsReporter.onEvent("dk_publish_tab_song_success");
            }
            return;
        } else if (requestCode == REQUEST_CHANGE_SOUND_EFFECT) {
            if (playView != null) {
                session.setSrc(SRC_PREVIEW_EDIT);
                SvSoundEffectHelper.getInstance().applyBackgroundAudio(playView, session);
            }
            return;
        }
    }

    /**
     * 切换音乐
     */
    @Override
    public void selectMusic() {
        // Multi-show and Ting UGC sessions cannot change music and get a toast instead. The
        // recorded duration is sent as both the current and the maximum record duration.
        if (getSession().isMultiShowMode()) {
            view.showToast("参与合演不能更换音乐", 17);
            return;
        } else if (getSession().isUgcFromTing()) {
            view.showToast("不能更换音乐", 17);
            return;
        }

        LogUtil.debug(LOG_TAG, "select music");
        Intent intent = new Intent();
        intent.setClass(view.getContext(), AudioChoiceActivity.class);
        intent.putExtra("audio_mode", 1);
        intent.putExtra("cur_record_duration", (int) session.getRecordedDuration());
        intent.putExtra("cur_record_max_duration", (int) session.getRecordedDuration());
        if (session.getTopicInfo() != null) {
            intent.putExtra("KEY_EXTRA_TOPIC", session.getTopicInfo());
        }
        ((Activity) view.getContext()).startActivityForResult(intent, REQUEST_SELECT_MUSIC);
        StatisticsReporter.onEvent("dk_publish_tab_song");
    }

    /**
     * 添加音效
     */
    @Override
    public void addSoundEffect() {
        // Only accompany-mode sessions can add sound effects. The position is remembered before
        // leaving. resumePending is set even when no player is bound. The result returns through
        // onActivityResult with REQUEST_CHANGE_SOUND_EFFECT.
        if (!getSession().isAccompanyMode()) {
            view.showToast("暂不支持添加音效", 17);
            return;
        }
        if (playView != null) {
            SystemClock.elapsedRealtime();
            savedPosition = playView.getCurrentPosition();
            SvSoundEffectEditFragment.startForResult((Activity) view.getContext(), null, REQUEST_CHANGE_SOUND_EFFECT);
        }
        resumePending = true;

        StatisticsReporter.onEvent("dk_publish_audioeffect_click");
    }

    @Override
    public void editVideo() {
        // Opens the video editor only when a player is bound, remembering the position first.
        if (playView != null) {
            savedPosition = playView.getCurrentPosition();
            EditShortVideoActivity.start(view.getContext());
        }
        resumePending = true;
    }

    @Override
    public void setDjEffect(boolean select, boolean needToast) {
        // With the accompaniment switched on, the DJ box is forced off, and a toast explains why
        // only when the user was trying to turn it on. Otherwise the box shows what applyDjEffect
        // achieved, which can be false even when select is true.
        if (session.isOpenAccompany()) {
            view.setDjChecked(false);
            if (select) {
                view.showToast("音乐伴奏模式时暂不支持DJ音效", 17);
            }
        } else {
            select = applyDjEffect(select, needToast);
            view.setDjChecked(select);
        }
    }

    /**
     * Returns the DJ state that took effect and keeps session.isAddDJAudio in step with it, except
     * in the accompaniment branch, which leaves the flag alone. DJ materials are loaded into the
     * player only while the entity's hasInit is false; loadArguments resets it so this screen's
     * player gets them. A nonzero result from initDJMaterials counts as failure and turns DJ off.
     * Toasts need needToast, so onPrepared can restore the saved state silently.
     */
    private boolean applyDjEffect(boolean select, boolean needToast) {
        RecordSession session = this.session;
        if (session == null) {
            return false;
        }
        if (!hasDjSource()) {
            if (select && needToast) {
                view.showToast("不支持使用DJ音效", 17);
            }
            getSession().setAddDJAudio(false);
            return false;
        } else {
            // 伴奏skip
            if (getSession().isOpenAccompany()) {
                if (select && needToast) {
                    view.showToast("音乐伴奏模式时暂不支持DJ音效", 17);
                }
                return false;
            } else {
                AudioDJEntity djEntity = getSession().getDJEntity();
                if (!djEntity.isHasInit()) {
                    int ret = playView.initDJMaterials(djEntity.getMusicMsg(),
                            djEntity.getMaterailMessage1(), djEntity.getMaterailMessage2());
                    if (ret != 0) {
                        if (select && needToast) {
                            view.showToast("使用DJ音效失败", 17);
                        }
                        getSession().setAddDJAudio(false);
                        return false;
                    }
                    djEntity.setHasInit(true);
                }

                // The confirmation toast appears only when the state actually changes. For
                // example, selecting DJ while it is already on shows nothing.
                if (getSession().isAddDJAudio() != select && needToast) {
                    view.showToast(select ? "DJ音效已应用于整段音乐" : "已取消整段音乐的DJ音效", 17);
                }

                playView.enableDJEffect(select);
                getSession().setAddDJAudio(select);
                return select;
            }
        }
    }

    /**
     * 查看歌词
     */
    @Override
    public void setLyricShown(boolean ifCheck) {
        // Turning lyrics on is refused without music or without loaded lyrics. Both checks run, so
        // a session lacking both shows two toasts. The resulting flag is stored, sync resumes from
        // the current position, and visibility follows canShowLyric.
        if (ifCheck) {
            if (!session.hasMusic()) {
                view.showToast("没有选择音乐，无法开启歌词", 17);
                ifCheck = false;
            }
            if (!lyricLoaded) {
                view.showToast("没有找到当前音乐的歌词", 17);
                ifCheck = false;
            }
        }
        session.setShowLyric(ifCheck);
        // 开始递送歌词 传入当前播放位置
        resumeLyricSync();

        view.setLyricVisible(canShowLyric());
    }

    /**
     * 识别歌曲
     */
    public void recognizeSong() {
        // Runs only in distinguish-song mode. Each call starts a new recognition, overwrites
        // recognController and adds it to the composite; results are handled on the main thread. A
        // recognized song unmutes first, and toggleMute also restarts playback through
        // applyVolumeState. Errors go to SimpleErrorAction.
        RecordSession session = getSession();
        if (session != null && session.isDistinguishSongMode()) {
            recognController = FingerprintHelper.getInstance()
                    .recognizeSong(session, true, false, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AudioEntity>() {
                        @Override
                        public void call(AudioEntity entity) {
                            if (isMuted()) {
                                toggleMute();
                            }
                            SvPreviewEditPresenter.this.view.showRecognizedSong(entity.audio_name);
                        }
                    }, new SimpleErrorAction<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            super.call(e);
                        }
                    });
            addSubscription(recognController);
        }
    }

    private void addSubscription(Subscription subscription) {
        // Null subscriptions are ignored; the composite is created on first use.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        if (subscription != null)
            subscriptions.add(subscription);
    }

    @Override
    public boolean isDestroyed() {
        return view.isViewDestroyed();
    }

    @Override
    public boolean isAlive() {
        return !isDestroyed();
    }

    @Override
    public void loadArguments(Bundle bundle) {
        // On a missing session, the view is told through onSessionMissing and nothing else is set
        // up. Otherwise the source is set to the preview-edit value and hasUserVoice is captured.
        // The clone is made before the working session's DJ entity has hasInit cleared, so
        // applyDjEffect loads DJ materials into this screen's player.
        this.session = readSession(bundle);
        if (this.session == null) {
            Log.d(LOG_TAG, "handleArgs: mRecordSession==null");
            view.onSessionMissing();
        } else {
            session.setSrc(SRC_PREVIEW_EDIT);

            this.hasUserVoice = session.hasUserVoice();

            try {
                originalSession = (RecordSession) session.clone();
                AudioDJEntity entity = session.getDJEntity();
                if (entity != null) {
                    entity.setHasInit(false);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    @Override
    public void onSurfaceViewCreated() {
        // Needs both a session and a bound player. Accompany-mode sessions outside multi-show mode
        // get the reverb node. Ting UGC sessions of origin 8 start with a replacement by their own
        // audio, whose completion or failure sets the data source; every other session plays its
        // merge path straight away. The listeners below then chain playback: when resumed,
        // onPrepared seeks to 0, and seek completion calls startPlayback.
        LogUtil.debug(LOG_TAG, "onSurfaceViewCreated");

        if (session.isAccompanyMode() && !session.isMultiShowMode()) {
            // KTV自带混响效果
            addReverbEffect();
        }
        checkAccompanyState();

        SvSoundEffectHelper.getInstance().applyBackgroundAudio(playView, session);

        if (session.isUgcFromTing() && session.getOrigin() == 8) {
            replaceUgcAudio();
        } else {
            playView.setDataSource(session.getMergePath());
        }
        LogUtil.debug(LOG_TAG, "setPlaySource:" + session.getMergePath());
        playView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(EditPlayer mp, int what, int extra) {
                // Error codes 20 and 21 switch EncodeModeHelper off and log the device id. The
                // listener returns false for every error.
                if (what == 20) {
                    EncodeModeHelper.getInstance().setEnabled(false);
                    LogUtil.error(EncodeModeHelper.TAG, "KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR DeviceId=" + DeviceUtil.getDeviceIdentifierFor(view.getContext()));
                } else if (what == 21) {
                    EncodeModeHelper.getInstance().setEnabled(false);
                    LogUtil.error(EncodeModeHelper.TAG, "KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION DeviceId=" + DeviceUtil.getDeviceIdentifierFor(view.getContext()));
                }
                return false;
            }
        });
        playView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer mp) {
                LogUtil.debug(LOG_TAG, "MVController OnCompletionListener.onCompletion");
                // On completion, all queued handler work is dropped, lyric ticks and effect
                // runnables included. The player then pauses and seeks to 0, and the seek-complete
                // listener starts playback again, so the preview loops.
                handler.removeCallbacksAndMessages(null);
                checkAccompanyState();
                playView.pause();
                playView.seekTo(0);
            }
        });
        playView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EditPlayer mp) {
                startPlayback();
            }
        });
        playView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                SvSoundEffectHelper.getInstance().applyDjOffset(playView, session);
                // Duration is taken from the player only when the session has none. The view is
                // told through message type 1, with the duration in arg1.
                if (session.getVideoDuration() <= 0) {
                    session.setVideoDuration(playView.getDuration());
                    postMessage(1, Message.obtain(null, 0, (int) session.getVideoDuration(), 0));
                }

                // Only while resumed: the mute state is reapplied, with muting setting the
                // background track to normalizeLevel(0). The seek to 0 then starts playback
                // through the seek-complete listener.
                if (resumed) {
                    if (muted) {
                        playView.setAudioMute(true);
                        playView.setBackgroundAudioVolume(session.getAccompanyPath(), SvSoundEffectHelper.getInstance().normalizeLevel(0));
                    } else {
                        playView.setAudioMute(false);
                        playView.setBackgroundAudioVolume(session.getAccompanyPath(),
                                SvSoundEffectHelper.getInstance().normalizeLevel(
                                        session.getAccompanyTrackVolume()));
                    }
                    playView.seekTo(0);
                }

                // Video size is taken from the player only when either stored dimension is still
                // 0.
                if (session.getVideoWidth() == 0 || session.getVideoHeight() == 0) {
                    session.setVideoWidth(playView.getVideoWidth());
                    session.setVideoHeight(playView.getVideoHeight());
                }

                // Reapplies the saved DJ choice without toasts.
                setDjEffect(getSession().isAddDJAudio(), false);

                // After a music replacement, the stored filter goes straight to the effect
                // wrapper. Otherwise selectFilter runs: with filter 0 the first time after the
                // record page, and with the session filter's index after that. selectFilter skips
                // when the index equals filterIndex.
                if (filterRestorePending) {
                    filterRestorePending = false;
                    SVFilterDataEntity filterData = session.getFilterData();
                    if (filterData != null) {
                        playView.getEditEffectWrapper().filterSetOnlyOne(filterData.getModel(), filterData.getAndroid_strength());
                    }
                } else {
                    if (fromRecordPage) {
                        fromRecordPage = false;
                        // 预览时主动选择默认滤镜
                        selectFilter(0);
                    } else {
                        // 预览时保持选择
                        int index = filterController.indexOfFilter(session.getFilterData());
                        selectFilter(index);
                    }
                }
            }
        });
    }

    private void checkAccompanyState() {
        session.isAccompanyMode();
    }

    private void replaceUgcAudio() {
        // Replaces with the session's own audio entity, not its accompaniment.
        if (session.isUgcFromTing()) {
            replaceBgm(session.getAudioEntity(), false);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: subscriptions first, so no recognition result arrives. Then lyric sync
        // and every handler message are cleared, so nothing queued touches the lyric manager after
        // it is released. The player is stopped last.
        LogUtil.debug(LOG_TAG, "onDestroy");

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        stopLyricSync();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (lyricManager != null) {
            lyricManager.release();
            lyricManager = null;
        }

        if (playView != null) {
            playView.stop();
        }

    }

    @Override
    public void onResume() {
        // resumed is set before starting playback so a later onPrepared reapplies volume and
        // seeks. Autosave runs while the screen is in front. A pending song from the picker is
        // applied last, and replaceBgm at once pauses what startPlayback just began.
        resumed = true;

        session.setSrc(SRC_PREVIEW_EDIT);
        startPlayback();

        SessionManager.getInstance().startAutoSave();

        applyPendingMusic();
    }

    /**
     * The pending flag is cleared even when no audio came back. Removing the recognition
     * subscription, which RxJava 1 also unsubscribes, keeps a result for the previous song from
     * reaching the view.
     */
    private void applyPendingMusic() {
        if (musicChangedPending) {

            musicChangedPending = false;
            if (pendingAudio != null) {
                if (subscriptions != null && recognController != null) {
                    subscriptions.remove(recognController);
                }
                replaceBgm(pendingAudio, false);
            }
        }
    }

    @Override
    public void onPause() {
        // pausePlayback bumps playToken and clears the handler, cancelling scheduled effects and
        // lyric ticks. Autosave stops whether or not a player is bound.
        resumed = false;
        LogUtil.debug(LOG_TAG, "onPause");

        if (playView != null) {

            pausePlayback();
            stopLyricSync();

            playView.pause();
        }
        SessionManager.getInstance().stopAutoSave();
    }

    @Override
    public void toggleMute() {
        // Flips the mute state and reapplies volumes, which also restarts playback and effect
        // scheduling.
        muted = !muted;
        applyVolumeState();
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    /**
     * 替换背景音乐为另一首。
     *
     * @param audio      待替换的音乐
     * @param useOrigPcm true:使用原音乐的伴奏
     */
    @Override
    public void replaceBgm(final AudioEntity audio, final boolean useOrigPcm) {
        // Null audio is ignored, and an empty path shows an error. Playback, effect scheduling and
        // lyric sync stop before the new file is built. The loading indicator stays up until the
        // cleanup in onBgmReplaced finishes or notifyReplaceFailed hides it.
        if (audio == null) {
            return;
        }
        LogUtil.debug(LOG_TAG, "start to replace bgm.\n" + audio.toString());
        if (TextUtils.isEmpty(audio.path)) {
            view.showErrorToast(R.string.fx_sv_error_music);
            return;
        }

        view.showLoading(true);

        pausePlayback();
        stopLyricSync(); // 整首替换，停递歌词
        playView.pause();

        final String newPath = session.generateTempMp4File();

        LogUtil.debug(LOG_TAG, "replace bgm args : ");
        LogUtil.debug(LOG_TAG, "source : " + audio.path);
        LogUtil.debug(LOG_TAG, "raw mp4:" + session.getMergePath());
        LogUtil.debug(LOG_TAG, "new mp4:" + newPath);
        LogUtil.debug(LOG_TAG, "start position :" + audio.start);

        // With useOrigPcm, the source is the audio's accompaniment file; otherwise it is the full
        // song. startMls is where in the source the clip begins.
        String pendingBgm = useOrigPcm ? audio.accompanyInfo.path : audio.path;
        int startMls = audio.start;

        // When the session reports MP3 audio, the source is first cut and transcoded to an m4a in
        // the cache directory, named by the MD5 of the source path; a leftover file of that name
        // is deleted first. The cut runs from start to start plus the recorded duration plus 100,
        // e.g. start 15000 with 12000 recorded gives 15000 to 27100. startMls becomes 0 because
        // the m4a begins at the clip start.
        if (session.isAudioFileTypeMP3()) {
            String m4a = CacheDirUtils.getCacheDir(AppContext.getContext()).getAbsolutePath() + "/" + CacheKeyUtils.md5(pendingBgm) + ".m4a";
            if (AudioFileUtil.exists(m4a)) {
                AudioFileUtil.delete(new File(m4a));
                LogUtil.debug("zgq", "replace delete m4a file = " + m4a);
            }

            //1 截取MP3 文件的一部分
            long start = audio.start;
            long end = audio.start + session.getRecordedDuration() + 100;

            long time1 = System.currentTimeMillis();
            //2 转为m4a文件
            AudioTranscodeApi audioTranscodeApi = new AudioTranscodeApi(pendingBgm, m4a, null);
            audioTranscodeApi.cutAudio(start, end);

            audioTranscodeApi.transcode(false);
            long time2 = System.currentTimeMillis();

            pendingBgm = m4a;
            startMls = 0;

            LogUtil.debug("zgq", "replace  convert cutStart = " + start
                    + " cutEnd = " + end + " cut = " + (end - start));
            LogUtil.debug("zgq", "replace  convert to m4a success = " + m4a
                    + " useTime = " + (time2 - time1));
        }

        // With the user's voice present and the original accompaniment requested, no mixing is
        // done: onBgmReplaced keeps the current files and plays the origin merge path. Otherwise
        // AudioReplaceApi writes the merge video, with its audio replaced by pendingBgm from
        // startMls, into newPath.
        if (hasUserVoice && useOrigPcm) {
            onBgmReplaced(audio, null, null, useOrigPcm);
        } else {
            AudioReplaceApi replaceApi = new AudioReplaceApi(session.getMergePath(),
                    pendingBgm, startMls, newPath, true);
            replaceApi.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess() {
                    LogUtil.debug("AudioReplaceApi onSuccess");
                    // hasUserVoice is cleared before onBgmReplaced runs, so its volume and
                    // accompaniment choices see false.
                    hasUserVoice = false;
                    onBgmReplaced(audio, newPath, null, useOrigPcm);
                }

                @Override
                public void onFail() {
                    LogUtil.debug("AudioReplaceApi onFail");
                    notifyReplaceFailed();
                }

                @Override
                public void onCancel() {
                }
            });
            replaceApi.execute(true);
        }
    }

    /**
     * Posted to the handler so view and player updates run on its thread. It reloads the unchanged
     * merge path into the player so the paused preview can play again.
     */
    private void notifyReplaceFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.showToast("替换背景音乐失败", 17);
                view.showLoading(false);
                checkAccompanyState();
                SvSoundEffectHelper.getInstance().applyBackgroundAudio(playView, session);
                playView.setDataSource(session.getMergePath());
            }
        });
    }

    /**
     * 已替换背景音乐
     *
     * @param audio      新音乐
     * @param newMp4Path MV视频
     * @param newPcmPath pcm
     * @param useOrigPcm 使用原伴奏
     */
    private void onBgmReplaced(final AudioEntity audio, final String newMp4Path, final String newPcmPath,
                               final boolean useOrigPcm) {
        // Runs on the handler. The topic is kept when there is none, when its audio list is null
        // or empty, or when the new audio's id appears in that list. For example, a topic listing
        // ids 7 and 9 is cleared for audio id 8.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(LOG_TAG, "replace bgm completed.");

                boolean audioInTopic = true;
                // Clear topic if new audio not in old topic.
                if (session.getTopicInfo() != null) {
                    List<TopicEntity.AudioInfo> audioList = session.getTopicInfo().getAudioInfoList();
                    if (audioList != null && !audioList.isEmpty()) {
                        audioInTopic = false;
                        for (int i = 0; i < audioList.size(); i++) {
                            if (audio.audio_id == audioList.get(i).audio_id) {
                                audioInTopic = true;
                                break;
                            }
                        }
                    }
                }
                if (!audioInTopic) {
                    clearTopic();
                }

                // Old paths are captured before being replaced so the cleanup task can delete
                // them. Null new paths, as in the no-mix branch, leave the session's files
                // unchanged.
                final String oldMp4Path = session.getMergePath();
                if (newMp4Path != null) {
                    session.setMergePath(newMp4Path);
                }
                final String oldPcmPath = session.getAccompanyPcmPath();
                if (newPcmPath != null) {
                    session.setAccompanyPcmPath(newPcmPath);
                }
                // A new song resets the DJ, accompaniment, audio-effect and song-type state before
                // the player is stopped. The two pending flags make the next refreshLyric and
                // onPrepared redo lyrics and filter for the new source.
                session.updateAudioInfo(audio);
                session.setAddDJAudio(false);
                session.setOpenAccompany(false);
                session.setAudioChanged(true);
                playView.enableDJEffect(session.isAddDJAudio());

                session.clearAE();
                // 换了歌词和伴奏，歌曲类型重置
                session.setSongFlag(0);
                session.setTrackSongEntity(null);

                playView.stop();
                checkAccompanyState();
                lyricRefreshPending = true;
                filterRestorePending = true;
                // Returning to the original accompaniment sets voice volume 50, reopens the
                // accompaniment only when the user's voice exists, reverts the audio entity and
                // plays the origin merge path. A new song plays the new merge path, with voice
                // volume 0 when the user's voice is still flagged and 50 otherwise.
                if (useOrigPcm) {
                    SvSoundEffectHelper.getInstance().applyBackgroundAudio(playView, session);
                    setTrackVolume(0, DEFAULT_TRACK_VOLUME, false);
                    // 改回开启伴奏状态
                    session.setOpenAccompany(hasUserVoice);
                    session.setAudioEntity(session.getOrgAudioEntity());
                    session.setAudioChanged(false);
                    playView.setDataSource(session.getOriginMergePath());
                } else {
                    setTrackVolume(0, hasUserVoice ? 0 : DEFAULT_TRACK_VOLUME, false);
                    playView.setDataSource(session.getMergePath());
                }
                refreshUi();

                // 删除原视频和原伴奏
                AsyncTask.loadAsync(new ITask(){
                    @Override
                    public Object run() {
                        // An old file is deleted only when a new file replaced it and the original
                        // session does not use that file, so goBack can still return to the draft.
                        // Exceptions are ignored, and the loading indicator is hidden on either
                        // outcome.
                        try {
                            if (newPcmPath != null && !originalSession.getAccompanyPcmPath().equals(oldPcmPath)) {
                                LogUtil.debug(LOG_TAG, "remove raw pcm.");
                                session.remove(oldPcmPath);
                            }
                            if (newMp4Path != null && !originalSession.getMergePath().equals(oldMp4Path)) {
                                LogUtil.debug(LOG_TAG, "remove raw mp4.");
                                session.remove(oldMp4Path);
                            }
                        } catch (Exception ignored) {
                        }
                        return null;
                    }
                }, new IResult<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        view.showLoading(false);
                    }

                    @Override
                    public void onFail() {
                        view.showLoading(false);
                    }
                });
            }
        });
    }

    /**
     * Clear topic info to null in current session.
     */
    public void clearTopic() {
        session.setTopicInfo(null);
    }

    /**
     * Multi-show music sessions read the audio from the multi-show data. For audio_type 3, the
     * song name, image and user_audio_id are used; otherwise audio_name, cover and hash are. Info
     * is shown only when that id or hash is present and the session has music. When it is not
     * shown, the title becomes the music-picker prompt and the image is blank.
     */
    private void updateMusicInfo() {
        RecordSession session = getSession();

        boolean displayInfo;
        String musicImgUrl;
        String musicTitle;
        AudioEntity audioEntity;
        if (session.isMultiShowMusicMode()) { // 多人合唱 从VcMultiShowData中获取音频文件信息
            audioEntity = session.getSVMultiShowData().audio;
        } else {
            audioEntity = session.getAudioEntity();
        }
        if (audioEntity != null) {
            boolean userEntity = audioEntity.audio_type == 3;
            musicTitle = userEntity ? audioEntity.song_name : audioEntity.audio_name;
            musicImgUrl = userEntity ? audioEntity.img : audioEntity.cover;
            displayInfo = userEntity ? !TextUtils.isEmpty(audioEntity.user_audio_id) : !TextUtils.isEmpty(audioEntity.hash);

            displayInfo = displayInfo && session.hasMusic();
        } else {
            musicTitle = "视频原声";
            musicImgUrl = "";
            displayInfo = false;
        }

        if (!displayInfo) {
            if (UserInfoManager.isLogin()) {
                CurrentUserHolder userHolder = UserInfoManager.getCurrentUser();
                if (userHolder != null) {
                    userHolder.getNickName();
                }
            }
            musicTitle = "选音乐";
            musicImgUrl = "";
        }

        view.showMusicInfo(musicTitle, musicImgUrl, displayInfo);
    }

    @Override
    public void goBack(boolean saveSession) {
        // The current pcm and merge paths are read now and deleted in the background when they
        // differ from the original draft's. Saving reinstates originalSession in SessionManager
        // and saves the draft, also clearing the cache in upload mode. Leaving without saving
        // clears the cache in upload mode; otherwise it reinstates originalSession and clears its
        // effects.
        final String accompanyPath = session.getAccompanyPcmPath();
        final String mergePath = session.getMergePath();

        ThreadExecutor.ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                if (!originalSession.getAccompanyPcmPath().equals(accompanyPath)) {
                    LogUtil.debug("goBack deleteFile  curAccompanyPcmPath");
                    FileUtils.deleteFile(accompanyPath);
                }
                if (!originalSession.getMergePath().equals(mergePath)) {
                    LogUtil.debug("goBack deleteFile  curMergePath");
                    FileUtils.deleteFile(mergePath);
                }
            }
        });

        if (saveSession) {
            SessionManager.getInstance().updateSession(originalSession);
            SessionManager.getInstance().saveCurrentDraft();
            if (session.isUploadMode()) {
                SessionManager.getInstance().clearCache();
            }
        } else {
            if (session.isUploadMode()) {
                SessionManager.getInstance().clearCache();
            } else {
                SessionManager.getInstance().updateSession(originalSession);
                SessionManager.getInstance().clearEffect();
                SessionManager.getInstance().clearAE();
            }
        }
    }

    /**
     * 暂停
     */
    private void pausePlayback() {
        // The token bump makes every EffectTask and EffectRunnable already created skip.
        // removeCallbacksAndMessages(null) empties the whole shared handler, lyric ticks included,
        // not only effect runnables.
        ++playToken;
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(null);
    }

    /**
     * Muting silences the main audio and drops the background track to normalizeLevel(0) without
     * changing the stored accompaniment volume, so unmuting restores it. Playback is then
     * restarted, which also reschedules effects.
     */
    private void applyVolumeState() {
        if (muted) {
            playView.setAudioMute(true);
            playView.setBackgroundAudioVolume(session.getAccompanyPath(),
                    SvSoundEffectHelper.getInstance().normalizeLevel(0));
        } else {
            playView.setAudioMute(false);
            playView.setBackgroundAudioVolume(session.getAccompanyPath(),
                    SvSoundEffectHelper.getInstance().normalizeLevel(
                            session.getAccompanyTrackVolume()));
        }

        startPlayback();
    }

    @Override
    public int getTrackVolume(int type) {
        // Type 0 is the voice track and 1 the accompaniment. Any other type returns half of
        // getMaxVolume, which is 5.
        int volume = getMaxVolume() / 2;
        switch (type) {
            case 0:
                volume = session.getVoiceTrackVolume();
                break;
            case 1:
                volume = session.getAccompanyTrackVolume();
                break;
            default:
                break;
        }
        return volume;
    }

    /**
     * 调节音量
     */
    @Override
    public void setTrackVolume(int type, int value, boolean isChanged) {
        // isChanged marks the session as having a user-adjusted volume; internal callers pass
        // false. The stored value is normalized before reaching the player, and unknown types do
        // nothing.
        if (isChanged) {
            session.isChangeVolume = true;
        }
        switch (type) {
            case 0:
                session.setVoiceTrackVolume(value);
                playView.setVolume(SvSoundEffectHelper.getInstance().normalizeLevel(session.getVoiceTrackVolume()));
                break;
            case 1:
                session.setAccompanyTrackVolume(value);
                playView.setBackgroundAudioVolume(session.getAccompanyPath(),
                        SvSoundEffectHelper.getInstance().normalizeLevel(
                                session.getAccompanyTrackVolume()));
                break;
            default:
                break;
        }

    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public int getMaxVolume() {
        return 10;
    }

    /**
     * 事件处理
     */
    @Override
    public void onMusicTabSelected() {
        // Panels are hidden only when a view exists, but selectMusic runs regardless.
        SvPreviewEditContract.SvPreviewEditView view = this.view;
        if (view != null) {
            view.hidePanels();
            this.view.onHiddenChanged(false);
        }
        selectMusic();
    }

    @Override
    public void restoreOriginalAudio() {
        SvPreviewEditContract.SvPreviewEditView view = this.view;
        if (view != null) {
            view.hidePanels();
            this.view.onHiddenChanged(false);

            // The current accompaniment pcm is deleted unless it is the original session's file,
            // then the merge path reverts to the original session's origin merge file. The player
            // is stopped before the new source is set.
            if (!TextUtils.equals(originalSession.getAccompanyPcmPath(), session.getAccompanyPcmPath())) {
                FileUtils.deleteFile(session.getAccompanyPcmPath());
            }
            checkAccompanyState();
            session.setMergePath(originalSession.getOriginMergePath());
            playView.stop();
            playView.setDataSource(session.getMergePath());
            // Reselects the controller's current filter, then drops the DJ effect and audio info,
            // restores the original accompaniment flag, resets voice volume to 50 and refreshes
            // the UI.
            selectFilter(filterController.getSelectedFilterIndex());
            playView.enableDJEffect(false);
            session.clearAudioInfo();
            session.setOpenAccompany(session.isOrgAccompanyMode);
            setTrackVolume(0, DEFAULT_TRACK_VOLUME, false);
            refreshUi();
        }
    }

    @Override
    public void switchToAccompanyAudio() {
        SvPreviewEditContract.SvPreviewEditView view = this.view;
        if (view != null) {
            view.hidePanels();
            this.view.onHiddenChanged(false);

            // The topic is taken back from TopicInfoHolder. hasUserVoice is re-read because a
            // successful replacement clears it. replaceBgm then switches to the original audio's
            // accompaniment, skipping the mix when the user's voice exists.
            session.setTopicInfo(TopicInfoHolder.getInstance().getTopicInfo());
            this.hasUserVoice = session.hasUserVoice();
            replaceBgm(session.getOrgAudioEntity(), true);
        }
    }

    @Override
    public void onPageShown() {
        SvPreviewEditContract.SvPreviewEditView view = this.view;
        if (view != null) {
            view.hidePanels();
            this.view.onHiddenChanged(false);
            this.view.refreshPage();
        }
    }

    @Override
    public void onPageRefresh() {
        SvPreviewEditContract.SvPreviewEditView view = this.view;
        if (view != null) {
            view.hidePanels();
            this.view.onHiddenChanged(false);
        }
    }

    @Override
    public void bindPlayerView(EditPlayerView mvPlayView) {
        // Must run before onSurfaceViewCreated or onResume use the player. The argument must be an
        // SvEditPlayView, or the cast throws ClassCastException.
        this.playView = (SvEditPlayView) mvPlayView;
    }

    @Override
    public void setPlayerListener(IBeautyPanelView listener) {

    }

}
