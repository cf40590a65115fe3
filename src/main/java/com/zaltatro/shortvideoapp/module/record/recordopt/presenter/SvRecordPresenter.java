/*
 * Runs a short-video recording screen: it loads or restores a RecordSession, reads saved and
 * remote settings for time limits, lyrics and accompaniment, loads the filter list, then wires a
 * record manager to the view's GL surface and opens the camera once the surface is created. A take
 * moves through recordState 4 (starting), 1 (recording), 3 (stopping) and back to 0 through
 * startRecord, the start listener and stopRecord. While state is 1, every drawn frame moves the
 * current segment's end time forward and stops the take once canContinueRecord turns false. The
 * merge chain then runs: hideLyric, mergeSegments, startVideoMerge, replaceAudio, generateCover,
 * publishVideo. All UI updates go through handleCommand, which stamps a numeric command onto a
 * Message and passes it to the view. The host must call initRecorder after construction, then
 * resume and pause in step with the screen, and destroy at the end.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.common.utils.ImageUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceController;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterListManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.fanxing.shortvideo.countdown.CountDownTimer;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.player.TopicInfoHolder;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.filter.costar.CostarRender;
import com.zaltatro.shortvideo.media.record.ISTBeautyRenderLifecycle;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.STBeautyBodyCallback;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;
import com.zaltatro.shortvideo.media.utils.HeadsetStateManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.media.VideoMediaObserver;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.beauty.panel.contract.IBeautyPanelView;
import com.zaltatro.shortvideoapp.module.beauty.filter.SoundEffectConstants;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.beauty.BeautyEvent;
import com.zaltatro.shortvideoapp.module.record.beauty.report.SvBeautyReportEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.entity.SvRecordSpeedEntity;
import com.zaltatro.video.helper.DebugFlagManager;
import com.zaltatro.video.helper.EncodeModeHelper;
import com.zaltatro.video.route.module.shortvideo.audio.ProgressListener;
import com.zaltatro.video.utils.AudioFileUtil;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialRender;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Implements the record-screen contract by keeping one RecordSession, one IRecordManager and the
 * view, and forwarding recorder, camera, effect and audio events between them.
 */
public class SvRecordPresenter implements ISvRecordContract.RecordControl {
    private boolean pluginEnabled;
    private Handler handler;
    private STBeautyBodyCallback bodyCallback;
    private VideoMediaObserver mediaQuery;
    private MediaPlayer audioPlayer;
    private SvRecordTimeLimit timeLimit;
    private List<SvRecordTimeLimit> timeLimits;
    /**
     * Position in getTimeLimits(); loadConfig picks it and setLimitIndex stores it in the session.
     */
    private int limitIndex;
    private boolean accompanyLrcDefault;
    private boolean noAccompanyLrcDefault;
    private boolean vodModeDefault;
    /**
     * Elapsed-realtime stamp taken in resume, used only to log how long resume and the following
     * surface change took.
     */
    long resumeTimeMs;
    private RecordSession session;
    // 录制状态: 0 空闲, 4 启动中, 1 录制中, 3 停止中
    private volatile int recordState;
    private SvRecordSpeedEntity speedEntity;
    private List<SvRecordSpeedEntity> speedList;
    private boolean lyricShown;
    /**
     * Not null only while a countdown is pending; cancelCountDown cancels it and sets it back to
     * null.
     */
    private CountdownTicker countDownTimer;
    /**
     * Id of the last non-null AR material; startRecord copies it onto each new segment as mARId.
     */
    private String senseMaterialId;
    /**
     * Last value passed to showPage; 0 is the main record page, 8 the music-cut page, and
     * onCountDownTick forwards ticks to the view only when it is 3.
     */
    private int pageMode;
    private FilterController filterController;
    private RecordEffectWrapper effectWrapper = null;
    private RecordCameraWrapper cameraWrapper = null;
    /**
     * Becomes true on the first drawn frame; switchCamera refuses to act before that, and isReady
     * reports it.
     */
    private volatile boolean surfaceReady = false;
    /**
     * Speed level from the chosen SvRecordSpeedEntity, handed to the recorder in onPrepareRecord
     * for each take.
     */
    private int playSpeed = 0;
    /**
     * Cleared by countDownStartRecord and set by onStartRecord, so onFrameDrawn changes segment
     * times only after the recorder really begins writing.
     */
    private boolean recordingStarted = false;
    /**
     * Length of the music as the recorder reports it, taken in onPrepared and onPrepareRecord and
     * set to 0 whenever the music is cleared or replaced; canContinueRecord stops takes near its
     * end.
     */
    private volatile long playDurationMs = 0L;
    /**
     * True from hideLyric until publishVideo or onMergeFailed; it blocks a second merge and stops
     * onFrameDrawn from moving segment times during a merge.
     */
    private volatile boolean merging = false;
    private boolean limitChangeable = true;
    /**
     * Set when the recorder reports playback completion; canContinueRecord then returns false
     * until startRecord or a segment deletion clears it.
     */
    private volatile boolean completed = false;
    /**
     * Song preview entity built by startAccompanySong from the session's audio; setting it to null
     * makes the next preview rebuild it from the current session.
     */
    private AudioEntity tempAudio = null;
    /**
     * True while the AudioPlayer preview started by startAccompanySong is running; stopSongSession
     * releases the player only when it is set.
     */
    private boolean songStarted = false;
    private volatile boolean countingDown = false;
    /**
     * True after the first resume; onFirstResume starts the song preview only when it is false,
     * and choosing new music sets it back to false so the next resume previews again.
     */
    private boolean resumed = false;
    /**
     * Starts at -1 so the first switchFilter call always applies, whatever index the controller
     * reports.
     */
    private int filterIndex = -1;
    private int pendingIndex = -1;
    private int unusedIndex = -1;
    private boolean accompanyEnabled = false;
    /**
     * Set once the MediaPlayer for MP3-only sessions has finished preparing; isAudioPlaying
     * requires it before it asks the player anything.
     */
    private boolean audioPrepared = false;
    private boolean beatPointMode = false;
    private long waitTime;
    private boolean portrait = true;
    private boolean autoCrop;
    private boolean changed;
    /**
     * startRecord attaches this listener and stopRecord detaches it. onPrepareRecord moves the
     * state from 4 to 1 and pushes speed, headset mode and music length to the recorder;
     * onStartRecord marks the take as truly started and sends command 26.
     */
    private MVController.OnStartRecordListener startRecordListener = new MVController.OnStartRecordListener() {
        @Override
        public void onStartRecord(MVController mp) {
            Logger.debug("SvRecordPresenter", SystemClock.elapsedRealtime()
                    + ". start record. speed : " + playSpeed);
            recordingStarted = true;
            handleCommand(26, Message.obtain());
        }

        @Override
        public void onPrepareRecord(MVController mp) {
            recordState = 1;
            recordManager.setPlaySpeed(playSpeed);
            recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged() ? 1 : 0);
            playDurationMs = recordManager.getPlayDurationMs();
        }
    };
    /**
     * Reports the success statistic even when the view is finishing; only the three error statuses
     * reach the view, as dialog 0 or a tip.
     */
    private SenseArMaterialRender.SetMaterialCallback materialCallback =
            new SenseArMaterialRender.SetMaterialCallback() {
                @Override
                public void callback(SenseArMaterialRender.RenderStatus renderStatus) {
                    if (renderStatus == SenseArMaterialRender.RenderStatus.RENDER_SUCCESS) {
                        StatisticsReporter.onEvent("dk_record_prop_select_success");
                    }

                    if (isViewFinishing()) {
                        return;
                    }
                    if (renderStatus == SenseArMaterialRender.RenderStatus
                            .RENDER_UNSUPPORTED_MATERIAL) {
                        view.showDialog(0);
                    } else if (renderStatus == SenseArMaterialRender.RenderStatus
                            .RENDER_MATERIAL_NOT_EXIST) {
                        view.showTip("素材文件不存在");
                    } else if (renderStatus == SenseArMaterialRender.RenderStatus.RENDER_UNKNOWN) {
                        view.showTip("设置素材未知错误");
                    }
                }
            };
    /**
     * Mode chosen through switchMode: 1 or 2 as given, otherwise 0.
     */
    private int switchState = 0;
    /**
     * Lets notifyStopOnce send command 32 once per presenter, on the first switch back to mode 0.
     */
    private boolean firstStopPending = true;
    private ISvRecordContract.RecordView view;
    private IRecordManager recordManager;
    /**
     * Holds the rx work started here (file deletes, cover queries) so that destroy can unsubscribe
     * all of it.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * initData runs before the record manager exists, so nothing reached from initData may use
     * recordManager. initDelegates and the statistic run only when a session was found; when none
     * is found initData has already asked the view to exit.
     */
    public SvRecordPresenter(ISvRecordContract.RecordView view, Bundle savedInstanceState) {
        long init = SystemClock.elapsedRealtime();
        this.view = view;
        initData(savedInstanceState);
        this.view.setPresenter(this);
        recordManager = new SvRecordManager();

        if (session != null) {
            this.view.initDelegates();
            if (!session.isMultiShowMode()) {
                //多人秀模式不做此上报
                StatisticsReporter.onEvent("dk_record_vod_switch_show");
            }
        }

        // Created after initData, although deleteAccompanyPcm and loadCovers add to it directly;
        // addSubscription creates it on demand instead.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        if (Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "init cost time: " + (SystemClock.elapsedRealtime() - init));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        session = loadSession(savedInstanceState);

        if (session == null) {
            view.exitPage();
            return;
        }
        session.setSrc(1);
        loadConfig();
        initController();
        stopPreview();
        DebugFlagManager.getInstance().refreshFlag();
    }

    /**
     * A session in the saved state wins and is pushed back into SessionManager. Otherwise the
     * intent's key_src (default 1) picks a cached session; mode 4 returns it unchanged, while any
     * other mode first copies in the intent's multi-show data, audio and topic.
     */
    private RecordSession loadSession(Bundle savedInstanceState) {
        Logger.debug("SvRecordPresenter", "getIntentData savedInstanceState is null ? " + (savedInstanceState == null));
        if (savedInstanceState != null) {
            RecordSession session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_RECORD");
            if (session != null) {
                SessionManager.getInstance().updateSession(session);
                return session;
            }
        }

        Intent intent = ((Activity) view.getContext()).getIntent();

        // The mode value also keys SessionManager.obtainSession, so different sources keep
        // separate cached sessions.
        int mode = intent.getIntExtra("key_src", 1);
        if (Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "record src: " + mode);
        }
        RecordSession cache = SessionManager.getInstance().obtainSession(mode);
        if (mode == 4) {
            return cache;
        }
        AudioEntity audioEntity = intent.getParcelableExtra("key_video_audio_info");

        cache.setSVMultiShowData((SVMultiShowData) intent.getParcelableExtra("multi_show_data"));

        cache.updateAudioInfo(audioEntity);
        VideoTopicExtraInfoEntity topic = intent.getParcelableExtra("key_topic");

        cache.setTopicInfo(topic);

        TopicInfoHolder.getInstance().setTopicInfo(topic);

        // Beat-point mode follows the selected audio's flag and defaults to on when the intent
        // carries no audio.
        if (audioEntity != null) {
            beatPointMode = audioEntity.isBeatPointTab;
        } else {
            beatPointMode = true;
        }
        return cache;
    }

    @Override
    public int getBeatPointMode() {
        return beatPointMode ? 1 : 0;
    }

    @Override
    public boolean isViewFinishing() {
        return !view.isAlive();
    }

    @Override
    public void selectMusic() {
        showPage(0);
        if (getRecordSession().hasMusic()) {
            StatisticsReporter.onEvent("dk_record_select_music_change");
        } else {
            StatisticsReporter.onEvent("dk_record_select_music_show");
        }
        if (accompanyEnabled) {
            StatisticsReporter.onEvent("dk_record_select_music_vod");
        }
        LogUtil.debug("SvRecordPresenter", "select music");
        Intent intent = new Intent();
        intent.setClass(view.getContext(), AudioChoiceActivity.class);
        intent.putExtra("audio_mode", 1);

        if (accompanyEnabled) {
            intent.putExtra("audio_filter", 1);
        }
        intent.putExtra("cur_record_duration", getMinDuration());
        intent.putExtra("cur_record_max_duration", getMaxDuration());
        if (session.getTopicInfo() != null) {
            intent.putExtra("KEY_EXTRA_TOPIC", session.getTopicInfo());
        }
        ((Activity) view.getContext()).startActivityForResult(intent, 1001);
    }

    @Override
    public void clearMusic() {
        //关闭背景音乐
        StatisticsReporter.onEvent("dk_record_select_music_empty");
        stopSongSession();
        showPage(0);
        session.clearAudioInfo();
        tempAudio = null;
        playDurationMs = 0L;
        deleteAccompanyPcm();

        handleCommand(31, Message.obtain());
    }

    @Override
    public void openMusicCut() {
        StatisticsReporter.onEvent("dk_record_clip_song_show");
        showPage(8);
    }

    @Override
    public void closeMusicCut() {
        showPage(0);
    }

    /**
     * Lyric visibility falls back to the default for the chosen mode. The session flag is set
     * before setLyricShown runs, so when accompaniment turns on the lyric state is also saved
     * under the accompaniment key. A DJ mix from the song stand is dropped, then the song preview
     * starts or stops, and commands 33 and 18 refresh the view.
     */
    public void setAccompaniment(boolean open) {
        this.accompanyEnabled = open;
        boolean hadDJSource = session.isAddDJAudio();
        session.setOpenAccompany(open);
        setLyricShown(open ? accompanyLrcDefault : noAccompanyLrcDefault);
        // The upper-case key is the one loadConfig reads back; the lower-case key below holds the
        // same value under a different name.
        SharedPreferencesUtil.put(view.getContext(), "CURRENT_SV_RECORD_ACCOMPANY_STATUS", Boolean.valueOf(open));
        if (hadDJSource) {
            //同时包含一个来自点歌台的混音,需要同时取消混音
            session.setAddDJAudio(false);
        }

        SharedPreferencesUtil.put(view.getContext(), "current_sv_record_accompany_status", Boolean.valueOf(open));
        if (open) {
            StatisticsReporter.onEvent("dk_record_vod_switch_click2");
            startAccompanySong();
        } else {
            stopSongSession();
        }
        StatisticsReporter.onEvent("dk_record_vod_switch_click");

        handleCommand(33, Message.obtain());
        // 按钮状态更新
        handleCommand(18, Message.obtain());
    }

    @Override
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void release() {
        ActivityHelper.openFeedback(view.getContext());
    }

    @Override
    public void switchMode(int state) {
        if (state == 1) {
            switchState = 1;
        } else if (state == 2) {
            switchState = 2;
        } else {
            resume();
            switchState = 0;
            notifyStopOnce();
            session = SessionManager.getInstance().swapSession(session, 1);
        }
        view.onRecordStateChanged(switchState);
    }

    @Override
    public int getMode() {
        return switchState;
    }

    @Override
    public void onVideoChanged(boolean selfChange, Uri uri) {
        if (uri != null && Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "selfChange: " + selfChange + "Uri=" + uri.toString());
        }
        loadCovers();
    }

    @Override
    public void onDJAudioStateChanged(boolean addState) {
        if (session == null) {
            return;
        }
        if (session.getDJEntity() != null && session.hasDJSource()) {
            return;
        }
        session.setAddDJAudio(false);
    }

    @Override
    public void setAudioEntity(AudioEntity entity) {
        if (session != null) {
            session.updateAudioInfo(entity);
        }
    }

    @Override
    public long getPlayPosition() {
        if (recordManager != null) {
            return recordManager.getPlayPositionMs();
        }
        return 0L;
    }

    @Override
    public void setLyricShown(boolean shown) {
        if (this.lyricShown == shown) {
            return;
        }
        this.lyricShown = shown;
        handleCommand(this.lyricShown ? 19 : 20, Message.obtain());
        SharedPreferencesUtil.put(view.getContext(), "current_sv_record_lyric_show_status", Boolean.valueOf(this.lyricShown));
        if (session.isOpenAccompany()) {
            SharedPreferencesUtil.put(view.getContext(), "SAVE_ACCOMPANY_LYRIC_SHOW_STATUS", Boolean.valueOf(this.lyricShown));
        }
    }

    @Override
    public boolean isLyricShown() {
        return lyricShown;
    }

    @Override
    public boolean isPreviewingSong() {
        return isAccompanyRecording() && getRecordSession().getFileSegments().isEmpty() && (!resumed || songStarted);
    }

    /**
     * Needs initData to have set session and filterController. It initializes the recorder on the
     * view's surface, takes its effect and camera wrappers, and posts a BeautyEvent once a beauty
     * render is created. In multi-show mode with a second surface it attaches a costar render,
     * then binds the recorder listeners, sends the first UI commands and applies the controller's
     * selected filter.
     */
    public void initRecorder() {
        Activity context = (Activity) view.getContext();
        GLSurfaceView surfaceView = view.getSurfaceView();
        recordManager.init(context, surfaceView, EntranceController.getInstance().getCameraConfig());
        effectWrapper = recordManager.getRecordEffectWrapper();
        cameraWrapper = recordManager.getRecordCameraWrapper();
        effectWrapper.setBeautyBodyRender(this);
        effectWrapper.setBeautyRenderLifecycle(new ISTBeautyRenderLifecycle() {
            @Override
            public void onCreateBeautyRender(boolean created) {
                EventBus.getDefault().post(new BeautyEvent());
            }

            @Override
            public void onReleaseBeautyRender() {
            }
        });
        GLSurfaceView costarView = view.getSecondSurfaceView();
        if (session.isMultiShowMode() && costarView != null) {
            CostarRender render = new CostarRender(view.getContext(), costarView);
            if (effectWrapper != null) {
                effectWrapper.setCostarCallback(render);
            }
        }
        bindRecordListeners();
        initUi();
        switchFilter(filterController.getSelectedFilterIndex());
    }

    private void notifyStopOnce() {
        // Sends command 32 only once; every later call finds the flag already cleared.
        if (firstStopPending) {
            firstStopPending = false;
            handleCommand(32, Message.obtain());
        }
    }

    @Override
    public void resume() {
        if (Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "onResume: ");
        }
        resumeTimeMs = SystemClock.elapsedRealtime();
        SessionManager.getInstance().startAutoSave();

        session.setSrc(1);

        if (effectWrapper != null) {
            effectWrapper.resume();
        }

        onFirstResume();

        GLSurfaceView surfaceView = view.getSurfaceView();
        if (surfaceView != null) {
            try {
                surfaceView.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "costonresume : " + (SystemClock.elapsedRealtime() - resumeTimeMs));
        }
    }

    @Override
    public void pause() {
        if (Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "onPause: ");
        }
        stopSongSession();

        cancelCountDown();

        SessionManager.getInstance().stopAutoSave();

        if (effectWrapper != null) {
            effectWrapper.pause();
        }
        stopRecord();
        if (pageMode != 0 && pageMode != 13) {
            showPage(0);
        }
        if (cameraWrapper != null) {
            cameraWrapper.release();
        }

        GLSurfaceView surfaceView = view.getSurfaceView();
        if (surfaceView != null) {
            surfaceView.onPause();
        }
    }

    @Override
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public boolean isDebugMode() {
        return DebugFlagManager.getInstance().isDebugMode();
    }

    private void cancelCountDown() {
        // Clears the countdown flag even when no timer exists, so isBusy stops reporting a
        // countdown.
        countingDown = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void destroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (cameraWrapper != null) {
            cameraWrapper.release();
            cameraWrapper = null;
        }

        if (effectWrapper != null) {
            effectWrapper.setBeautyBodyRender(null);
            effectWrapper.destroy();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (mediaQuery != null) {
            mediaQuery.setListener(null);
            mediaQuery.unregister();
        }

        releaseRecordManager();
        stopAudio();
    }

    @Override
    public void exitRecord() {
        if (isRecording()) {
            stopRecord();
            showPage(0);
            return;
        }

        cancelCountDown();
        if (getPageMode() != 0) {
            if (getPageMode() == 8) {
                handleCommand(19, Message.obtain());
            }
            showPage(0);
            return;
        }
        RecordSession session = getRecordSession();
        if (session != null && session.getFileSegments() != null && !session.getFileSegments().isEmpty()) {
            if (SessionManager.getInstance().isFromDraft()) {
                SessionManager.getInstance().clearCache();
                ((Activity) view.getContext()).finish();
                return;
            }
            view.showDialog(4);
            return;
        }
        SessionManager.getInstance().clearCache();
        ((Activity) view.getContext()).finish();
    }

    /**
     * Request 1001 is the music picker opened by selectMusic. A returned entity resets the preview
     * state and music length, deletes the old accompaniment PCM, stores the audio in the session,
     * drops a topic that does not list it, and rebuilds the MP3 player. A cancel sends command 36.
     * Request 8700 cancelled reconciles the current session with SessionManager's cache.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "onActivityResult");
        }
        if (requestCode == 1001) {
            session.hasMusic();
            if (resultCode == Activity.RESULT_OK) {
                StatisticsReporter.onEvent("dk_record_select_music_success");
                AudioEntity entity = data.getParcelableExtra("music");
                if (entity != null) {
                    tempAudio = null;
                    resumed = false;
                    playDurationMs = 0L;

                    deleteAccompanyPcm();

                    session.updatePayAudioInfo(entity);

                    setAudioEntity(entity);
                    syncTopicWithAudio(entity);
                    stopPreview();
                    // Accompaniment stays on only if it was on before and the new audio has an
                    // accompaniment; any other case turns it off.
                    setAccompaniment(!accompanyEnabled || !session.hasAccompany() ? false : true);
                    handleCommand(31, Message.obtain());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                handleCommand(36, Message.obtain());
            }
        } else if (requestCode == 8700 && resultCode == Activity.RESULT_CANCELED) {
            // The cached session under key 0 is read before anything is stored. With no cached
            // session the current one is stored; when a different one is cached, the current
            // session is stored and the presenter switches to the session cached under key 1.
            RecordSession cacheSession = SessionManager.getInstance().obtainSession(0);
            if (cacheSession == null) {
                SessionManager.getInstance().updateSession(session);
            } else if (cacheSession != session) {
                RecordSession cache = SessionManager.getInstance().obtainSession(1);

                //将当前会话缓存,并切换会话使用缓存数据
                SessionManager.getInstance().updateSession(session);
                session = cache;
            }
        }
    }

    // 新选的音乐不在话题的音乐列表里时清除话题
    private void syncTopicWithAudio(AudioEntity entity) {
        boolean contains = true;
        VideoTopicExtraInfoEntity topicInfo = session.getTopicInfo();
        if (topicInfo != null) {
            List<TopicEntity.AudioInfo> audioInfoList = session.getTopicInfo().getAudioInfoList();
            if (audioInfoList != null && !audioInfoList.isEmpty()) {
                contains = false;
                for (int i = 0; i < audioInfoList.size(); i++) {
                    if (entity.audio_id == audioInfoList.get(i).audio_id) {
                        contains = true;
                        break;
                    }
                }
            }
        }
        if (!contains) {
            session.setTopicInfo(null);
        }
    }

    @Override
    public void onMaterialSelected(SenseArMaterial material) {
        Logger.debug("SvRecordPresenter", "set sense ar material : " + material);

        if (material != null) {
            senseMaterialId = material.id;
        }

        if (material != null && material.triggerActions == null) {
            SenseArMaterial.TriggerAction ta = new SenseArMaterial.TriggerAction();
            ta.actionId = 0;
            ta.actionTip = null;

            material.triggerActions = new SenseArMaterial.TriggerAction[]{ta};
        }
        if (effectWrapper != null) {
            if (material != null && material.triggerActions != null && material.triggerActions.length > 0
                    && material.triggerActions[0] != null && !TextUtils.isEmpty(material.triggerActions[0]
                    .actionTip)) {
                view.showTip(material.triggerActions[0].actionTip);
            }
            effectWrapper.startShowSticker(material, materialCallback);
        }
    }

    @Override
    public void closePanel() {
        showPage(0);
    }

    /**
     * 切换滤镜
     *
     * @param index
     */
    @Override
    public void switchFilter(int index) {
        if (filterIndex != index) {
            filterIndex = index;
            filterController.setFilterIndex(index);
            filterController.resetFilter();
            effectWrapper.enableFilter(true);

            view.onEffectChanged(filterController.getSelectedFilterIndex());

            session.setFilterData(((FilterListManager) filterController).getCurrentFilter());
        }
    }

    /**
     * 滑动滤镜列表时的滤镜切换
     *
     * @param index
     */
    @Override
    public void scrollFilter(int index) {
        if (filterIndex != index) {
            filterIndex = index;
            filterController.setFilterIndex(index);
            filterController.resetFilter();
        }
    }

    @Override
    public void onFilterScrolled(int pos, float positionOffset, int positionOffsetPixels, int direction) {
        String curFilterPath;
        float curFilterExt;
        String toFilterPath;
        float toFilterExt;

        if (direction == SoundEffectConstants.DRAG_TO_NEXT) {
            int indexRight = Math.min(pos + 1, filterController.getCount() - 1);
            curFilterPath = filterController.getModel(pos);
            curFilterExt = filterController.getFilterIntensity(pos);
            toFilterPath = filterController.getModel(indexRight);
            toFilterExt = filterController.getFilterIntensity(indexRight);

            Log.d("zgq", "<<< scroll left index = " + pos + " goIndex = " + indexRight + " offset = " + positionOffset);
        } else {
            curFilterPath = filterController.getModel(pos);
            curFilterExt = filterController.getFilterIntensity(pos);
            toFilterPath = filterController.getModel(filterIndex);
            toFilterExt = filterController.getFilterIntensity(filterIndex);

            Log.d("zgq", "<<< scroll right index = " + pos + " mCurFilter = " + filterIndex + " offset = " + positionOffset);
        }

        if (this.effectWrapper != null) {
            effectWrapper.filterSwitch(curFilterPath, curFilterExt, toFilterPath, toFilterExt, 1.0F - positionOffset);
        }
    }

    @Override
    public FilterController getFilterController() {
        return filterController;
    }

    @Override
    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public void setSenseArParam(SenseArMaterialRender.SenseArParamType type, float value) {
        if (effectWrapper != null) {
            effectWrapper.setEffectParams(type, value);
        }
    }

    @Override
    public int getPageMode() {
        return pageMode;
    }

    /**
     * 加减美颜数据
     *
     * @param st_beauty_param_type
     * @param st_beauty_param_value
     */
    @Override
    public void setBeautyParam(int st_beauty_param_type, float st_beauty_param_value) {
        if (effectWrapper != null) {
            effectWrapper.setBeautyParam(st_beauty_param_type, st_beauty_param_value);
        }
    }

    @Override
    public void onBodyCountChange(int count) {
        if (bodyCallback != null) {
            bodyCallback.onBodyCountChange(count);
        }
    }

    @Override
    public void setBeautyBodyCallback(STBeautyBodyCallback callback) {
        this.bodyCallback = callback;
    }

    @Override
    public void switchCamera() {
        if (cameraWrapper != null && cameraWrapper.getCamera() != null && surfaceReady) {
            cameraWrapper.switchCamera(EntranceController.getInstance().getCameraConfig());
            //通知UI
            session.setCameraFacing(cameraWrapper.getCameraFacing());

            handleCommand(22, Message.obtain(null, 0, 1, 0));
        }
    }

    public void openCamera() {
        // Opens the camera at 1280 by 720 and starts preview, then sends the same command 22 that
        // switchCamera uses.
        long open = SystemClock.elapsedRealtime();

        if (cameraWrapper != null) {
            cameraWrapper.open(1280, 720);
            cameraWrapper.startPreview();
            handleCommand(22, Message.obtain(null, 0, 1, 0));
        }
        Logger.debug("SvRecordPresenter", "setUpCamera: cost time:" + (SystemClock.elapsedRealtime() - open));
    }

    /**
     * Registers every recorder callback the presenter uses. Surface creation opens the camera and
     * sets up the beauty report entity; each drawn frame marks the surface ready and runs
     * onFrameDrawn, which drives segment timing and the automatic stop.
     */
    private void bindRecordListeners() {
        recordManager.setSurfaceChangedListener(new MVController.OnSurfaceChangedListener() {
            @Override
            public void onSurfaceChanged() {
                if (Logger.DEBUG) {
                    Logger.debug("SvRecordPresenter", "onSurfaceChanged is main loop : " + isMainThread());
                }
                if (Logger.DEBUG) {
                    Logger.debug("SvRecordPresenter", "costonresume : " + (SystemClock.elapsedRealtime() - resumeTimeMs));
                }
            }

            @Override
            public void onSurfaceCreated() {
                if (Logger.DEBUG) {
                    Logger.debug("SvRecordPresenter", "onSurfaceCreated is main loop : " + isMainThread());
                }
                openCamera();

                //生成美颜上报实体
                SvBeautyReportEntity.getInstance().setupInGlThread();
            }

            @Override
            public void onDrawFrame() {
                surfaceReady = true;
                onFrameDrawn();
            }
        });

        recordManager.setOnSeekCompletion(new MVController.OnSeekCompletionListener() {
            @Override
            public void OnSeekCompletion(MVController mv) {
                if (Logger.DEBUG) {
                    Logger.debug("SvRecordPresenter", "OnSeekCompletion is main loop : " + isMainThread());
                }
            }
        });

        recordManager.setOnPreparedListener(new MVController.OnPreparedListener() {
            @Override
            public void onPrepared(MVController mp, int what, int extra) {
                if (Logger.DEBUG) {
                    Logger.debug("SvRecordPresenter", "onPrepared is main loop : " + isMainThread());
                }
                // Refreshes the music length once the recorder has prepared its source;
                // canContinueRecord uses it to stop before the song ends.
                playDurationMs = recordManager.getPlayDurationMs();
                Logger.debug("SvRecordPresenter", "onPrepared: mPlayDurationMs:" + playDurationMs);
            }
        });

        recordManager.setOnCompletionListener(new MVController.OnCompletionListener() {
            @Override
            public void onCompletion(MVController mp) {
                if (Logger.DEBUG) {
                    Logger.debug("SvRecordPresenter", "onCompletion is main loop : " + isMainThread());
                }
                // Completion of playback ends the ability to continue; the MP3 player pauses so
                // background music does not keep playing.
                completed = true;

                pauseAudio();
            }
        });

        recordManager.setOnErrorListener(new MVController.OnErrorListener() {
            // Dialog 3 (the merge progress dialog) is closed on every listed error type. Types 20
            // and 21 also turn hardware encoding off, and startRecord reads that setting for later
            // takes. During a merge the error ends the merge; during a take it shows a
            // write-failed or low-space tip and discards the current segment.
            @Override
            public void onError(MVController mp, int type, int extra) {
                if (Logger.DEBUG) {
                    Logger.debug("SvRecordPresenter", "onError is main loop : " + isMainThread());
                }
                if (isViewFinishing()) {
                    return;
                }

                view.dismissDialogByType(3);
                if (type == 21 || type == 20 || type == 6 || type == 17
                        || type == 16 || type == 15 || type == 9 || type == 12) {
                    if (type == 21 || type == 20) {
                        if (Logger.DEBUG) {
                            Logger.debug("SvRecordPresenter", "硬编相关错误: ");
                        }
                        // 硬编出错后改用软编
                        EncodeModeHelper.getInstance().setEnabled(false);
                    }
                    if (merging) {
                        onMergeFailed();
                    } else if (isRecording()) {
                        // The free-space value is compared with 300 both as a long and after a
                        // cast to int.
                        if (DisplayUtils.getFreeSpace() >= 300L
                                && (int) DisplayUtils.getFreeSpace() >= 300) {
                            view.showErrorTip(R.string.fx_sv_record_write_failed);
                        } else {
                            //存储空间不足
                            view.showTip("空间不足，请清理手机空间");
                        }

                        RecordFileSegment seg = session.getCurrentSegment();
                        if (seg != null) {
                            // The state is forced to 1 because stopRecord would only reschedule
                            // itself while it is 4; with 1 it runs now, and since the segment is
                            // marked damaged it is deleted through handleShortSegment.
                            recordState = 1;
                            // Type 9 also shows dialog 1 before the take is stopped.
                            if (type == 9) {
                                view.showDialog(1);
                            }

                            recordManager.stopRecord(true);
                            seg.setDamaged(true);
                            stopRecord();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void stopRecord() {
        cancelCountDown();
        if (recordState == 0 || recordState == 3) {
            return;
        }

        if (recordState == 4) {
            // 还在启动中,稍后再停止
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecord();
                }
            }, 100L);
            return;
        }

        Logger.debug("SvRecordPresenter", "stopRecord");

        recordState = 3;

        if (recordManager != null) {
            RecordFileSegment segment = session.getCurrentSegment();
            if (segment != null) {
                // Example: start 2000 ms into the music and recorder position 7000 gives a
                // duration of 5000. For an MP3-only session the end is segment.startms plus the
                // raw position. Otherwise, with a segment start of 3000, the end becomes 8000, but
                // with music the end is the 5000 duration alone.
                long duration = recordManager.getRecordPositionMs() - session.getStartMls();

                if (session.isAudioFileTypeMP3()) {
                    segment.endms = segment.startms + recordManager.getRecordPositionMs();
                } else if (duration > 0) {
                    segment.endms = duration + segment.startms;
                    if (session.hasMusic()) {
                        segment.endms = duration;
                    }
                }

                // A segment is dropped when its file size is invalid, when it is marked damaged,
                // or when it lasts 300 ms or less while the total is still under the maximum; a
                // short final segment that reaches the limit is kept.
                if (segment.isFileSizeInvalid() || segment.isDamaged()
                        || (segment.getDuration() <= 300 && session.getRecordedDuration() < getMaxDuration())) {
                    Logger.debug("SvRecordPresenter", "stopRecord  RecordPosition= " + recordManager
                            .getRecordPositionMs());
                    handleShortSegment(true);
                }
            }
            // Detached before stopping so a late onStartRecord cannot mark a new take as started.
            detachStartListener();

            recordManager.stopRecord(true);
            Logger.debug("SvRecordPresenter", "mMvController.stopRecord");
        }

        recordState = 0;

        handler.post(new Runnable() {
            @Override
            public void run() {
                showPage(0);
                handleCommand(37, Message.obtain());
            }
        });

        pauseAudio();
    }

    @Override
    public boolean isRecording() {
        return recordState == 1 || recordState == 4;
    }

    /**
     * 是否可以继续下一段录制
     *
     * @return
     */
    @Override
    public boolean canContinueRecord() {
        if (completed) {
            return false;
        }
        if (session.isMultiShowMode()) {
            return session.isMultiShowAllPrepared() && session.getRecordedDuration() < session.getMultiShowRecordLimit();
        }
        RecordFileSegment seg = session.getCurrentSegment();
        long vmls = seg != null ? seg.endms : 0;
        if (TextUtils.isEmpty(session.getAudioPath())) {
            return getRecordSession().getRecordedDuration() < getMaxDuration();
        } else if (session.isCutMusicMode()) {
            int cutlen = (int) (session.getEndMls() - session.getStartMls());
            long durationMls = getRecordSession().getRecordedDuration();

            return durationMls < getMaxDuration() && durationMls < cutlen;
        } else {
            long alidmls = playDurationMs - 100L;
            if (alidmls <= 0) {
                return getRecordSession().getRecordedDuration() < getMaxDuration();
            }
            alidmls -= session.getStartMls();
            return getRecordSession().getRecordedDuration() < getMaxDuration() && vmls < alidmls;
        }
    }

    @Override
    public void handleShortSegment(boolean removeLast) {
        if (removeLast) {
            deleteLastSegment();
            return;
        }
        view.showDialog(2);
    }

    @Override
    public void setZoom(PointF point) {
        if (null != cameraWrapper) {
            StatisticsReporter.onEvent("dk_change_camera_focus_click");
            getRecordSession().isChangeCameraFocus = true;
            cameraWrapper.setCameraFocus(point, DisplayUtils.getScreenWidth(view.getContext()),
                    DisplayUtils.getScreenHeight(view.getContext()));
        }
    }

    @Override
    public void countDownStartRecord(int seconds) {
        stopSongSession();
        cancelCountDown();
        countingDown = true;
        recordingStarted = false;
        if (isAccompanyRecording()) {
            RecordFileSegment segment = session.getCurrentSegment();
            long vct;
            if (segment != null) {
                vct = segment.endms;
            } else {
                // Command 33 goes out only before the first segment exists, together with the zero
                // offset.
                handleCommand(33, Message.obtain());
                vct = 0L;
            }

            long singerStartMls = vct + session.getStartMls() - 3000L;
            Log.d("SvRecordPresenter", "countDownStartRecord: singHighStartMs=" + (singerStartMls < 0L ? Math.abs(singerStartMls) : 0L));

            countDownTimer = new CountdownTicker(this, 3000L);
            countDownTimer.start();
            startRecord();
        } else if (seconds > 0) {
            countDownTimer = new CountdownTicker(this, seconds);
            countDownTimer.start();
        } else {
            countingDown = false;
            startRecord();
        }
    }

    @Override
    public void startRecord() {
        if (recordState == 1 || recordState == 4 || recordManager == null) {
            return;
        }

        completed = false;

        recordState = 4;

        long startms = 0;

        RecordFileSegment segment = session.getCurrentSegment();
        if (segment != null) {
            startms = segment.endms;
        }
        boolean hasMusic = isAccompanyRecording();

        // 根据不同的音频输入源设置录制的区间、文件名等
        VideoRecordParam config = new VideoRecordParam();
        config.r_record_audio = true;
        config.v_bit_rate = 50000000;
        config.v_fps = 30;
        config.gopSize = 1;
        config.videoWidth = 540;
        config.videoHeight = 960;
        config.useHardwareEncoder = EncodeModeHelper.getInstance().isHardwareEncodeMode();
        config.accompany = "";

        // Multi-show mode only sets mic muting; no music start time is computed for it.
        if (session.isMultiShowMode()) {
            config.isCostarRecAudioMute = !session.isMultiShowRecordSound();
            Logger.debug("SvRecordPresenter", "isCostarRecAudioMute: " + config.isCostarRecAudioMute);
        } else if (!TextUtils.isEmpty(session.getAudioPath())) {
            // With accompaniment on, the recorder plays the accompaniment track and the mic is
            // recorded. With an MP3 file and accompaniment off, the mic is recorded and the MP3
            // plays through the separate MediaPlayer. Any other audio is played by the recorder
            // itself with the mic off.
            if (session.isOpenAccompany() && session.hasAccompany()) {
                config.accompany = session.getAccompanyPath();
                config.r_record_audio = true;
            } else {
                if (isMp3AudioOnly()) {
                    //配乐 + 纯人声
                    config.r_record_audio = true;
                    config.accompany = "";
                } else {
                    //配乐 + 麦克风
                    config.r_record_audio = false;
                    config.accompany = session.getAudioPath();
                }
            }

            // Accompaniment takes start 3000 ms early for the countdown, never below 0: music
            // start 1500 and segment offset 0 give -1500, so 0. Other takes start exactly at music
            // start plus offset.
            long tstartms = session.getStartMls() + startms - 3000;
            if (tstartms < 0) {
                tstartms = 0L;
            }
            if (Logger.DEBUG) {
                Logger.debug("SvRecordPresenter", "startRecord: singHighStartMs=" + tstartms);
            }
            config.startMs = hasMusic ? tstartms : (session.getStartMls() + startms);
        }

        // getCurrentSegment is read after generatorSegmentFile, so the material id and the mic
        // flag are set on whatever segment the session reports as current once the new file
        // exists.
        String path = session.generatorSegmentFile(startms, session.isOpenAccompany());
        session.getCurrentSegment().mARId = senseMaterialId;
        Logger.debug("SvRecordPresenter", SystemClock.elapsedRealtime() + ".start mls -> " + config.startMs
                + " end mls->" + session.getEndMls()
                + " path->" + path);
        attachStartListener();
        recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged() ? 1 : 0);

        // Recording is delayed by 3000 ms only when accompaniment is on and the music starts later
        // than 3000 ms, matching the countdown lead-in.
        boolean needDelay = hasMusic && session.getStartMls() > 3000;

        config.destPath = path;
        config.delayTime = 0;
        if (needDelay) {
            config.delayTime = 3000;
        }

        // The MP3 player starts before the recorder so it plays together with the new take; for
        // other audio this does nothing.
        startAudioPlayback();

        if (session.getCurrentSegment() != null) {
            session.getCurrentSegment().hasUserVoice = config.r_record_audio;
        }

        recordManager.startRecordVideo(config);
    }

    @Override
    public void stopPreview() {
        try {
            if (isMp3AudioOnly()) {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                audioPlayer = new MediaPlayer();
                audioPlayer.reset();
                audioPlayer.setDataSource(session.getAudioPath());
                audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        audioPrepared = true;
                    }
                });
                audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                audioPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                    }
                });
                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                audioPlayer.prepareAsync();
            }
        } catch (Exception e) {
        }
    }

    /**
     * True for an MP3 audio file with accompaniment off; this case alone uses the local
     * MediaPlayer and the cut-and-replace step after merging.
     */
    private boolean isMp3AudioOnly() {
        return session != null && session.isAudioFileTypeMP3() && !session.isOpenAccompany();
    }

    public boolean isAudioPlaying() {
        // Any exception from the player is treated as not playing.
        boolean playing = false;
        try {
            playing = audioPlayer != null && audioPrepared && audioPlayer.isPlaying();
        } catch (Exception e) {
        }
        return playing;
    }

    private void startAudioPlayback() {
        // Seeks to music start plus the end of the last segment before playing: start 2000 and a
        // previous end of 4500 give 6500 ms. A player that is already playing is left alone.
        if (isMp3AudioOnly() && !isAudioPlaying()) {
            long startms = 0;
            RecordFileSegment segment = session.getCurrentSegment();
            if (segment != null) {
                startms = segment.endms;
            }
            if (audioPlayer != null) {
                audioPlayer.seekTo((int) (session.getStartMls() + startms));
                audioPlayer.start();
            }
        }
    }

    private void pauseAudio() {
        // Pauses only an MP3-only player that is playing.
        if (isMp3AudioOnly() && isAudioPlaying()) {
            if (audioPlayer != null) audioPlayer.pause();
        }
    }

    private void stopAudio() {
        // Stops and releases the MP3 player and clears the reference, so a later stopPreview
        // creates a fresh one.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void onCountDownTick(long ts) {
        int sec;

        if (ts <= 0) {
            sec = 0;
            countingDown = false;
        } else if (ts <= 1000) {
            sec = 1;
        } else if (ts <= 2000) {
            sec = 2;
        } else if (ts <= 3000) {
            sec = 3;
        } else {
            sec = -1;
        }

        if (Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "onTick sec : " + sec + ",ms : " + ts);
        }

        if (isAccompanyRecording()) {
            handleCommand(35, Message.obtain(null, 0, sec, 0));
        }

        if (pageMode == 3) {
            handleCommand(27, Message.obtain(null, 0, sec, 0));
        }
    }

    @Override
    public void handleCommand(int what, Message msg) {
        if (msg == null) {
            msg = Message.obtain();
        }
        msg.what = what;
        view.handleMessage(msg);
    }

    @Override
    public void showPage(int mode) {
        pageMode = mode;
        AudioEntity musicTemp = session.getAudioEntity();
        if (musicTemp != null && mode == 0) {
            String h5Source = musicTemp.h5Source;
            if (h5Source.equals("5") || h5Source.equals("8")) {
                stopSongSession();
                session.clearAudioInfo();
                tempAudio = null;
                playDurationMs = 0L;

                deleteAccompanyPcm();
            }
        }

        if (pageMode == 8) {
            stopSongSession();
        }
        view.showSubView(mode);
    }

    @Override
    public void setSpeed(SvRecordSpeedEntity entity) {
        if (entity != null) {
            speedEntity = entity;
            //录制片段速度设置
            playSpeed = entity.level;
        }
    }

    @Override
    public SvRecordSpeedEntity getSpeed() {
        return speedEntity;
    }

    @Override
    public List<SvRecordSpeedEntity> getSpeedList() {
        if (speedList == null) {
            speedList = SvRecordSpeedEntity.getDefaultSpeeds();
            speedEntity = findSpeedEntity(playSpeed);
        }
        return speedList;
    }

    @Override
    public void hideLyric() {
        //重复点击处理
        if (merging) {
            return;
        }

        merging = true;

        if (recordManager != null) {
            if (session.isEmptyRecord()) {
                onMergeFailed();
                return;
            }
            view.showDialog(3);
            //将原合成路径直接删除
            session.remove(session.getMergePath());

            mergeSegments();

            SvSoundEffectHelper.getInstance().loadAccompany(recordManager, session);
        }
    }

    @Override
    public void setTimeLimit(SvRecordTimeLimit limit) {
        this.timeLimit = limit;
        if (!session.hasMusic()) {
            session.setEndMls(getMaxDuration());
        }
    }

    @Override
    public SvRecordTimeLimit getTimeLimit() {
        return timeLimit;
    }

    @Override
    public int getMinDuration() {
        if (session.isMultiShowMode()) {
            return (int) session.getMultiShowRecordLimit();
        }
        return timeLimit != null ? timeLimit.getMinMs() : 5000;
    }

    @Override
    public int getMaxDuration() {
        if (session.isMultiShowMode()) {
            return (int) session.getMultiShowRecordLimit() + 50;
        }
        return timeLimit != null ? timeLimit.getMaxMs() : 15000;
    }

    @Override
    public List<SvRecordTimeLimit> getTimeLimits() {
        if (timeLimits == null || timeLimits.isEmpty()) {
            Context context = view.getContext();
            int[] mins = context.getResources().getIntArray(R.array.fx_record_min_limit);
            int[] maxes = context.getResources().getIntArray(R.array.fx_record_max_limit);
            int size = Math.min(mins.length, maxes.length);
            timeLimits = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                timeLimits.add(new SvRecordTimeLimit(mins[i], maxes[i]));
            }
        }
        return timeLimits;
    }

    @Override
    public int getLimitIndex() {
        return limitIndex;
    }

    @Override
    public void setLimitIndex(int index) {
        limitIndex = index;
        saveTimeLimit();
    }

    public void saveTimeLimit() {
        session.setRecordLimitIndex(limitIndex);
        SharedPreferencesUtil.put(view.getContext(), "CURRENT_SV_RECORD_TIME_LIMIT", JsonUtils.toJson(timeLimit));
    }

    public void loadConfig() {
        // Must run after the session is loaded. Accompaniment state comes from preferences unless
        // the session is a draft, which keeps its own.
        timeLimit = JsonUtils.fromJson((String) SharedPreferencesUtil.get(view.getContext(),
                "CURRENT_SV_RECORD_TIME_LIMIT", ""), SvRecordTimeLimit.class);

        accompanyLrcDefault = DKConfigHelper.getInt("sv_accompany_default_lrc_state", 1) == 1;
        noAccompanyLrcDefault = DKConfigHelper.getInt("sv_no_accompany_default_lrc_state", 0) == 1;
        vodModeDefault = DKConfigHelper.getInt("shortvideo_vod_mode_state", 0) == 1;
        if (!SessionManager.getInstance().isFromDraft()) {
            session.setOpenAccompany((Boolean) SharedPreferencesUtil.get(view.getContext(),
                    "CURRENT_SV_RECORD_ACCOMPANY_STATUS", vodModeDefault));
        }
        if (session.isOpenAccompany()) {
            lyricShown = (Boolean) SharedPreferencesUtil.get(view.getContext(),
                    "SAVE_ACCOMPANY_LYRIC_SHOW_STATUS", accompanyLrcDefault);
        } else {
            lyricShown = noAccompanyLrcDefault;
        }

        //默认第几档，数组从0开始
        int defaultIndex = RecordController.getInstance().getInt("durationType", 0) - 1;
        if (defaultIndex < 0 || defaultIndex > 2) {
            defaultIndex = 0;
        }

        if (Logger.DEBUG) {
            Logger.debug("SvRecordPresenter", "limit firstInitIndex : " + defaultIndex);
        }
        // With cached limits the session's index is used and cannot be changed; a session that
        // already has recorded time keeps its index but may change it; a new session uses the
        // default and cannot change it. A negative session index falls back to the default.
        if (RecordController.getInstance().useCachedLimit()) {
            limitIndex = session.getRecordLimitIndex();
            Logger.debug("SvRecordPresenter", "limit cache index: " + limitIndex);
            if (limitIndex < 0) {
                limitIndex = defaultIndex;
            }
            limitChangeable = false;
        } else if (session.getRecordedDuration() > 0L) {
            Logger.debug("SvRecordPresenter", "limit record");
            limitIndex = session.getRecordLimitIndex();
            Logger.debug("SvRecordPresenter", "limit record index: " + limitIndex);
            if (limitIndex < 0) {
                limitIndex = defaultIndex;
            }
            limitChangeable = true;
        } else {
            limitIndex = defaultIndex;
            limitChangeable = false;
        }
        timeLimit = getTimeLimits().get(limitIndex);
        //多人秀来源暂时不允许更改时长
        if (session.isMultiShowMode()) {
            limitChangeable = false;
        }

        // Without music, the end time is the maximum duration, which canContinueRecord and
        // setTimeLimit rely on.
        if (!session.hasMusic()) {
            session.setEndMls(getMaxDuration());
        }
    }

    @Override
    public boolean isLimitChangeable() {
        return limitChangeable;
    }

    @Override
    public RecordSession getRecordSession() {
        return session;
    }

    public void deleteLastSegment() {
        // The segment leaves the list at once on the calling thread; its file is deleted on an io
        // thread. Back on the main thread, an empty recording resets both track volumes to 5,
        // completed is cleared so recording can continue, and commands 38 and 25 refresh the view.
        List<RecordFileSegment> segments = session.getFileSegments();
        if (segments == null || segments.isEmpty()) {
            return;
        }
        RecordFileSegment segment = segments.remove(segments.size() - 1);
        Logger.debug("SvRecordPresenter", "remove last segment ->" + segment);
        addSubscription(rx.Observable.just(segment.path).map(new rx.functions.Func1() {
            @Override
            public Object call(Object path) {
                return delete((String) path);
            }

            public Boolean delete(String path) {
                return FileUtils.deleteFile(path);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object result) {
                onDeleted((Boolean) result);
            }

            public void onDeleted(Boolean result) {
                if (session.isEmptyRecord()) {
                    //恢复默认音量
                    session.setVoiceTrackVolume(5);
                    session.setAccompanyTrackVolume(5);
                }
                session.getRecordedDuration();
                completed = false;
                handleCommand(38, Message.obtain());
                handleCommand(25, Message.obtain());
            }
        }, new SimpleErrorAction()));
    }

    private void onMergeFailed() {
        // Closes the progress dialog, shows the merge error and allows hideLyric to run again.
        view.dismissDialogByType(3);
        view.showErrorTip(R.string.fx_sv_merge_failed);
        merging = false;
    }

    private void releaseRecordManager() {
        // Every listener is cleared before release so no callback reaches the presenter
        // afterwards. A null manager makes startRecord return early and stopRecord skip the
        // recorder.
        if (recordManager != null) {
            recordManager.setOnPreparedListener(null);
            recordManager.setOnErrorListener(null);
            recordManager.setOnCompletionListener(null);
            recordManager.setOnFirstFrameRenderListener(null);
            recordManager.setOnInfoListener(null);
            recordManager.setOnSeekCompletion(null);
            recordManager.setOnStartRecordListener(null);
            recordManager.setSurfaceChangedListener(null);
            recordManager.release();
            recordManager = null;
        }
    }

    private void attachStartListener() {
        if (recordManager != null) {
            recordManager.setOnStartRecordListener(startRecordListener);
        }
    }

    private void detachStartListener() {
        if (recordManager != null) {
            recordManager.setOnStartRecordListener(null);
        }
    }

    /**
     * Creates the container if needed and ignores null subscriptions.
     */
    private void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }

        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    private void stopSongSession() {
        // Releases the shared AudioPlayer only when this presenter started the preview, so a
        // player started elsewhere is left running.
        if (songStarted && tempAudio != null) {
            songStarted = false;
            AudioPlayer.getInstance().release();
        }
    }

    /**
     * True when the session has music in accompaniment mode; this picks the 3000 ms lead-in and
     * the song preview.
     */
    private boolean isAccompanyRecording() {
        return session != null && session.hasMusic() && session.isAccompanyMode();
    }

    private void onFrameDrawn() {
        // Runs on every drawn frame while recording: command 25 updates progress each frame. Once
        // the recorder has really started and reports status 3 (play) or 2 (record), the segment
        // end follows the recorder position with the same rules stopRecord uses. When the take can
        // no longer continue and no merge is running, it stops and starts the merge.
        if (recordState == 1) {
            long curPos = recordManager.getRecordPositionMs();
            if (Logger.DEBUG) {
                Logger.debug("SvRecordPresenter", "recordPositionMs: " + curPos);
            }
            handleCommand(25, Message.obtain());
            if (recordingStarted) {
                RecordFileSegment segment = session.getCurrentSegment();
                boolean hasMusic = session.hasMusic();

                if (segment != null && (recordManager.getPlayStatus() == 3
                        || recordManager.getRecordStatus() == 2) && !merging) {
                    if (session.isAudioFileTypeMP3()) {
                        segment.endms = segment.startms + curPos;
                    } else {
                        long duration = curPos - session.getStartMls();

                        if (duration > 0) {
                            segment.endms = !hasMusic ? duration + segment.startms : duration;
                            if (Logger.DEBUG) {
                                Logger.debug("SvRecordPresenter", "record seg end : " + segment.endms);
                            }
                        }
                    }
                }

                if (!canContinueRecord() && !merging) {
                    stopRecord();
                    hideLyric();
                }
            }
        }
    }

    // 生成 ffmpeg concat 列表文件后合成各录制片段
    private void mergeSegments() {
        StringBuilder sb = new StringBuilder();
        List<RecordFileSegment> files = session.getFileSegments();
        int size = files.size();
        int index = 0;
        for (RecordFileSegment seg : files) {
            if (seg == null) {
                continue;
            }
            String path = seg.path;
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            sb.append("file ");
            sb.append("'");
            sb.append(path);
            sb.append("'");
            index++;
            if (index < size) {
                sb.append("\n");
            }
        }

        if (AudioFileUtil.writeToFile(session.generateMergeInputPath(), sb.toString(), false)) {
            startVideoMerge();
        } else if (merging) {
            onMergeFailed();
        }
    }

    private void startVideoMerge() {
        // Merges using the list file into the session's merge path; success moves on to audio
        // replacement, while failure resets the merge only if it is still active.
        new VideoMergeApi(session.generateMergeInputPath(), session.generateMergePath(), new IProcessCallback() {
            @Override
            public void onSuccess() {
                afterMerge();
            }

            @Override
            public void onFail() {
                if (merging) onMergeFailed();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onProgress(int progress) {
            }
        }).merge();
    }

    private void afterMerge() {
        replaceAudio();
    }

    /**
     * 合成音频文件
     */
    private void replaceAudio() {
        //在非配乐情况下,合成完成直接生成封面
        if (!session.hasMusic()) {
            prepareCover();
            return;
        }
        if (session.isOpenAccompany()) {
            prepareCover();
            return;
        }
        Logger.debug("SvRecordPresenter", "replace bgm");
        //将进行替换音频操作后的文件路径
        final String f = session.generateTempMp4File();
        //替换的音频文件
        String audioPath = session.getAudioPath();
        //将进行替换音频操作后的视频的起始时间
        int videoStart = (int) session.getStartMls();

        // For MP3-only sessions the music is first cut to the recorded span plus 100 ms, capped at
        // the music end, and transcoded to m4a. Example: start 10000, recorded 14000 and end 30000
        // give 10000 to 24100. The video start becomes 0 because the cut file already begins at
        // the music start.
        if (isMp3AudioOnly()) {
            String cacheFile = CacheDirUtils.getCacheDir(AppContext.getContext())
                    .getAbsolutePath() + "/" + CacheKeyUtils.md5(audioPath) + ".m4a";

            // 清除缓存文件
            if (AudioFileUtil.exists(cacheFile)) {
                AudioFileUtil.delete(new File(cacheFile));
            }

            long cutStart = session.getStartMls();
            long cutEnd = Math.min(session.getStartMls() + session.getRecordedDuration() + 100L, session.getEndMls());
            Logger.debug("SvRecordPresenter", "start cut audio before merge cutStart = " + cutStart
                    + "  cutEnd = " + cutEnd);
            AudioTranscodeApi audioTranscodeApi = new AudioTranscodeApi(audioPath, cacheFile, null);

            audioTranscodeApi.cutAudio(cutStart, cutEnd);

            audioTranscodeApi.transcode(false);
            Logger.debug("SvRecordPresenter", "end cut audio after merge");
            audioPath = cacheFile;
            videoStart = 0;
        }

        AudioReplaceApi audioReplaceApi = new AudioReplaceApi(session.getMergePath(),
                audioPath, videoStart, f, true);
        audioReplaceApi.setCallback(new IProcessCallback() {
            // On success the temp file becomes both the merge path and the original merge path and
            // the old merged file is removed; on failure the cover is built from the merge without
            // replaced audio.
            @Override
            public void onSuccess() {
                String toDelete = session.getMergePath();
                session.setMergePath(f);
                session.setOriginMergePath(f);
                if (!session.isAccompanyMode()) {
                    session.hasMusic();
                }
                //删掉原来的合成视频
                session.remove(toDelete);

                prepareCover();
            }

            @Override
            public void onFail() {
                prepareCover();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onProgress(int progress) {
            }
        });

        audioReplaceApi.execute(true);
    }

    private void prepareCover() {
        generateCover();
    }

    /**
     * 生成封面图片
     */
    private void generateCover() {
        //从视频文件中获取第一帧的封面,并保存为图片
        String image = session.generateTempCoverPath();
        VideoSnapshotApi videoSnapshotApi = new VideoSnapshotApi(session.getMergePath(), image, 0L);
        videoSnapshotApi.snapshot();
        if (!session.isMultiShowMode()) {
            session.setVideoCover(image);
            session.setFirstCover(image);
        }
        // 拍摄预览界面展示封面
        session.mPreviewCover = image;
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(session.getMergePath());
        if (mediaInfo != null) {
            session.setVideoWidth(mediaInfo.width);
            session.setVideoHeight(mediaInfo.height);
        }
        //生成封面后就到上传界面
        publishVideo();
    }

    private void publishVideo() {
        //隐藏加载框
        view.dismissDialogByType(3);

        if (recordManager != null) {
            recordManager.releaseRecordVideo();
        }

        try {
            session.isOrgAccompanyMode = session.isAccompanyMode();
            if (session.isOrgAccompanyMode) {
                AudioEntity orgAudioEntity = (AudioEntity) session.getAudioEntity().clone();
                session.setOrgAudioEntity(orgAudioEntity);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        Bundle args = new Bundle();
        args.putBoolean("from_record_page", true);

        PublishShortVideoActivity.start(view.getContext(), args);
        merging = false;
    }

    private void initController() {
        // Filters load once; the loader's result decides isPluginEnabled.
        if (filterController == null) {
            FilterListManager controller = new FilterListManager(view.getContext());
            pluginEnabled = controller.loadFilters();
            filterController = controller;
        }
    }

    private void initUi() {
        // Sends commands 31 and 29 for the first draw, then starts loading the gallery cover.
        handleCommand(31, Message.obtain());
        handleCommand(29, Message.obtain());
        loadCovers();
    }

    // 取最近一个存在的视频生成入口封面
    private void loadCovers() {
        if (mediaQuery == null) {
            mediaQuery = new VideoMediaObserver();
            mediaQuery.register();
            mediaQuery.setListener(this);
        }

        Subscription subscriptionCover = mediaQuery.queryVideos(3)
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object cursor) {
                        onCursor((Cursor) cursor);
                    }

                    public void onCursor(Cursor cursor) {
                        if (cursor == null) {
                            return;
                        }
                        while (cursor.moveToNext()) {
                            String cover = cursor.getString(1);
                            if (Logger.DEBUG) {
                                Logger.debug("SvRecordPresenter", "cover path : " + cover);
                            }
                            if (!AudioFileUtil.exists(cover)) {
                                continue;
                            }
                            try {
                                int squareSize = DisplayUtils.dip2px(view.getContext(), 25.0F);
                                Bitmap bitmap = ThumbnailUtils.extractThumbnail(
                                        ThumbnailUtils.createVideoThumbnail(cover, 0), squareSize, squareSize,
                                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                                Bitmap coverStripShadow = ImageUtils.createRoundedBitmap(bitmap,
                                        DisplayUtils.dip2px(view.getContext(), 5.0F),
                                        DisplayUtils.dip2px(view.getContext(), 3.0F),
                                        DisplayUtils.dip2px(view.getContext(), 2.0F), -1);
                                handleCommand(39, Message.obtain(null, 0, 0, 0, coverStripShadow));
                            } catch (Throwable e) {
                                if (Logger.DEBUG) {
                                    Logger.debug("SvRecordPresenter", ": " + Log.getStackTraceString(e));
                                }
                            }
                            break;
                        }
                        cursor.close();
                    }
                }, new SimpleErrorAction());
        subscriptions.add(subscriptionCover);
    }

    private void onFirstResume() {
        // Starts the song preview on the first resume only; later resumes leave the preview as it
        // was.
        if (!resumed) {
            startAccompanySong();
        }
        resumed = true;
    }

    private void startAccompanySong() {
        // Previews only before anything is recorded. tempAudio is built from the session once and
        // reused until it is cleared. Progress goes to the view as command 34, with the position
        // in arg1 and the session's preview adjustment in arg2.
        if (isAccompanyRecording() && getRecordSession().getFileSegments().isEmpty()) {
            if (tempAudio == null) {
                tempAudio = new AudioEntity();
                tempAudio.path = getRecordSession().getAudioPath();
                tempAudio.start = (int) getRecordSession().getStartMls();
                tempAudio.end = (int) getRecordSession().getEndMls();
                tempAudio.audio_id = getRecordSession().getAudioId();
                tempAudio.audio_name = getRecordSession().getAudioName();
                tempAudio.cover = getRecordSession().getAudioCover();
                tempAudio.author_name = getRecordSession().getAudioAuthor();
                tempAudio.hash = getRecordSession().getAudioHash();
                tempAudio.is_user_audio = 1;
            }
            songStarted = true;

            AudioPlayer.getInstance().setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(long position) {
                    handleCommand(34, Message.obtain(null, 0, (int) position, session.getPreViewAdjust()));
                }
            });

            AudioPlayer.getInstance().play(tempAudio, false);
        }
    }

    @Override
    public void setCameraZoom(int progress, float volume) {
        if (cameraWrapper != null) {
            cameraWrapper.setCameraZoom(progress, volume);
        }
    }

    @Override
    public float getCameraZoom() {
        return cameraWrapper != null ? cameraWrapper.getCameraZoom() : 0f;
    }

    /**
     * Returns the first entity with the given level, or null when none matches.
     */
    private SvRecordSpeedEntity findSpeedEntity(int speed) {
        for (SvRecordSpeedEntity entity : getSpeedList()) {
            if (entity.level == speed) {
                return entity;
            }
        }
        return null;
    }

    private void deleteAccompanyPcm() {
        // Deletes the accompaniment PCM file on an io thread without waiting, and keeps the
        // subscription so destroy can cancel it.
        Subscription subscription = rx.Observable.just(session.getAccompanyPcmPath())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object path) {
                        delete((String) path);
                    }

                    public void delete(String path) {
                        FileUtils.deleteFile(path);
                    }
                }, new SimpleErrorAction());
        subscriptions.add(subscription);
    }

    @Override
    public void setBeautyPanelView(IBeautyPanelView panelView) {
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void showError(int errorCode) {
        view.showErrorTip(errorCode);
    }

    @Override
    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    @Override
    public boolean isPaused() {
        // Paused: not recording, with at least one segment kept.
        return !isRecording() && hasRecorded();
    }

    @Override
    public void setPortrait(boolean isPortrait) {
        this.portrait = isPortrait;
    }

    @Override
    public boolean hasRecorded() {
        return session != null && !session.isEmptyRecord();
    }

    @Override
    public boolean isReady() {
        return surfaceReady;
    }

    @Override
    public boolean isBusy() {
        return merging || countingDown;
    }

    @Override
    public void setAutoCrop(boolean autoCrop) {
        this.autoCrop = autoCrop;
    }

    @Override
    public void setChanged(boolean change) {
        this.changed = change;
    }

    @Override
    public boolean isFrontCamera() {
        return cameraWrapper != null
                && cameraWrapper.getCameraFacing() == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int getRecordCount() {
        return session != null && session.getFileSegments() != null ? session.getFileSegments().size() : 0;
    }

    @Override
    public void onPositionChanged(int position) {
        switchFilter(position);
    }

    @Override
    public long getTotalDuration() {
        return session != null ? session.getRecordedDuration() : 0L;
    }

    @Override
    public int getSpeedIndex() {
        List<SvRecordSpeedEntity> speeds = getSpeedList();
        return speeds != null ? speeds.indexOf(getSpeed()) : -1;
    }

    @Override
    public void onMaterialPanelDismissed() {
        closePanel();
    }

    @Override
    public void restoreState(Bundle bundle) {
        initData(bundle);
    }

    @Override
    public boolean isActive() {
        return !isViewFinishing();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        stopRecord();
    }

    @Override
    public void onMemoryLevel(int level) {
    }

    /**
     * Holds the presenter through a WeakReference so a pending countdown does not keep a finished
     * presenter alive; it ticks every 500 ms.
     */
    private static class CountdownTicker extends CountDownTimer {
        private long durationMs;
        private WeakReference<ISvRecordContract.RecordControl> presenterRef;

        public CountdownTicker(ISvRecordContract.RecordControl presenter, long durationMs) {
            super(durationMs, 500L);
            this.durationMs = durationMs;
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onTick(long millis) {
            ISvRecordContract.RecordControl presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onCountDownTick(millis);
            }
        }

        @Override
        public void onFinish() {
            // On finish, a final tick of 0 is sent and then recording starts through startRecord.
            ISvRecordContract.RecordControl presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onCountDownTick(0L);
                // For accompaniment countdowns recording has already started, so this call returns
                // early.
                presenter.startRecord();
            }
        }
    }
}
