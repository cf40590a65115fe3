/*
 * Runs one short-video recording screen. It passes activity lifecycle calls on to the registered
 * sub functions and to the camera, GL preview and effect renderer, records segments into the
 * shared RecordSession, and joins them into one video that is handed to the publish screen. A
 * recording begins with beginRecord, whose countdown timer ticks onRecordProgress every 50 ms. On
 * those ticks onRecordProgress starts the segment once the countdown has passed, keeps the current
 * segment's end time current, and starts a merge as soon as canRecordMore refuses. Recording
 * progress lives in recordState, and sub functions learn of events through numbered messages
 * fanned out by dispatchMessage. setSurfaceView must run before any camera, effect or recording
 * call, because it initialises the record manager and fetches the camera and effect wrappers that
 * those calls check for.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zaltatro.fanxing.allinone.debug.DebugLog;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.async.AsyncTask;
import com.zaltatro.fanxing.shortvideo.async.AsyncTaskCallback;
import com.zaltatro.fanxing.shortvideo.async.AsyncTaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.ISubFunc;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceController;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowLifecycle;
import com.zaltatro.fanxing.shortvideo.countdown.CountDownTimer;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.filter.costar.CostarRender;
import com.zaltatro.shortvideo.media.record.ISTBeautyRenderLifecycle;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.STBeautyBodyCallback;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideo.media.utils.HeadsetStateManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.PhoneCallListener;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.beauty.BeautyEvent;
import com.zaltatro.shortvideoapp.module.record.beauty.report.SvBeautyReportEntity;
import com.zaltatro.video.helper.EncodeModeHelper;
import com.zaltatro.video.route.module.shortvideo.audio.ProgressListener;
import com.zaltatro.video.utils.AudioFileUtil;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialRender;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @see ShortVideoRecorder
 */
public class VideoRecorderControllerImpl
        implements ShortVideoRecorder, STBeautyBodyCallback, PhoneCallListener.CallStateListener {

    private final String logTag = "VideoRecorderControllerImpl";
    private Context context;
    /**
     * Speed handed to the record manager in onPrepareRecord, so a change applies from the next
     * segment that prepares.
     */
    private int playSpeed = 0;
    private FilterController filterController;
    private RecordSession recordSession;
    private RecordCountDownTimer countDownTimer;
    private IRecordManager recordManager;
    /**
     * Armed by beginRecord and cleared by onRecordProgress at the moment it starts the segment, so
     * one countdown starts at most one segment even though ticks keep arriving.
     */
    private volatile boolean autoStopPending = false;
    /**
     * Key into subFuncs of the shown sub function; getSubFunc looks it up, and key 0 is the mode
     * that stopRecording and back navigation return to.
     */
    private int selectedFuncId;
    // 0 create, 1 start, 2 restart, 3 resume, 4 pause, 5 stop, 6 destroy
    private int lifecycleState;
    /**
     * Set when the record manager reports completion and cleared when a segment is removed; while
     * true, canRecordMore refuses further recording.
     */
    private volatile boolean recordCompleted = false;
    /**
     * True from the start of a merge until it fails or the result is published; while set,
     * onRecordProgress cancels the timer and returns, and no second merge starts.
     */
    private volatile boolean merging = false;
    /**
     * Set by publishRecording and cleared in onResume; blocks stopRecording, mergeSegments and
     * onRecordProgress while the publish screen is on top.
     */
    private volatile boolean finished = false;
    /**
     * Sub functions keyed by getFuncType, so adding one with an existing type replaces the old
     * one; key 0 is handled as the normal mode and key 7 as the lyric helper.
     */
    private HashMap<Integer, ISubFunc> subFuncs;
    // 0 idle, 1 recording, 3 stopping, 4 starting
    private volatile int recordState;
    /**
     * Whether lyrics are shown; loadSettings picks a default per accompaniment mode and
     * setLyricEnabled changes it and notifies sub functions.
     */
    private boolean lyricShow;
    private boolean accompanyLrcDefault;
    private boolean noAccompanyLrcDefault;
    private boolean vodModeState;
    private PhoneCallListener phoneCallListener;
    /**
     * Tracks whether the GL view was last resumed or paused, so onResume, onPause, onDestroy and
     * unbindPreview keep its onResume/onPause calls paired.
     */
    private volatile boolean glRendering = false;
    /**
     * Current min and max length; while null the duration getters fall back to 5000 ms minimum and
     * 15000 ms maximum.
     */
    private SvRecordTimeLimit timeLimit;
    private List<SvRecordTimeLimit> timeLimits;
    private STBeautyBodyCallback beautyBodyCallback;
    /**
     * Index into getTimeLimits chosen by loadSettings or setLimitIndex; it is also stored in the
     * session.
     */
    private int limitIndex;
    private GLSurfaceView glSurfaceView;
    /**
     * Returned by isLengthLimited; loadSettings sets it true only when a session already has
     * recorded time and no cached limit is in use.
     */
    private boolean limitEnabled = true;
    /**
     * Id of the last non-null AR material passed to setMaterial; each new segment is tagged with
     * it in startRecordSegment.
     */
    private String arMaterialId;
    private Dialog loadingDialog;
    private Dialog removeSegmentDialog;
    private Dialog exitDialog;
    /**
     * Cleared by beginRecord and set once the recorder reports that the segment started; only
     * while it is set do progress ticks move the segment's end time and send message 25.
     */
    private boolean segmentStarted = false;
    private volatile int pendingState = 2;
    private RecordEffectWrapper recordEffectWrapper = null;
    private RecordCameraWrapper recordCameraWrapper = null;
    private boolean arAccessible;
    /**
     * Set from the GL thread after a frame is drawn; release() does nothing until then.
     */
    private volatile boolean frameDrawn = false;
    private Dialog messageDialog;
    /**
     * Length reported by the record manager's player; canRecordMore treats 0 or less as unknown
     * and then checks only the maximum length.
     */
    private long playDurationMs = 0;
    private MediaPlayer audioPlayer;
    /**
     * Set after the first onResume so the accompaniment preview is started only once
     * automatically.
     */
    private boolean accompanyInitialized = false;
    /**
     * Set by the MediaPlayer prepared callback; startAudioPlayback and isAudioPlaying ignore the
     * player until then.
     */
    private boolean audioPrepared = false;
    /**
     * Latest accompaniment position, written by updateMusicPosition and read when
     * updateMusicRunnable runs on the main thread.
     */
    private long musicPositionMs;
    /**
     * Main-thread handler for stop retries, camera reopening, toasts and lyric updates; onPause
     * and onDestroy remove everything queued on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog unsupportedDialog;
    private int voiceType;
    private float voicePitch;
    private int recordType;
    private int previewType;

    /**
     * Converts countdown ticks into elapsed milliseconds for onRecordProgress. beginRecord builds
     * it with 20000000 ms to run, so in practice it ends only when something cancels it.
     */
    private class RecordCountDownTimer extends CountDownTimer {

        /**
         * Elapsed time after which the segment starts in accompany mode, so that the music lead-in
         * is reached first.
         */
        private long baseTime;
        /**
         * Countdown length passed to beginRecord; outside accompany mode the segment starts once
         * elapsed time reaches it.
         */
        private long justRecordFrom;

        public RecordCountDownTimer(long millisInFuture, long countDownInterval, long justRecordFrom) {
            super(millisInFuture, countDownInterval);
            this.justRecordFrom = justRecordFrom;
        }

        public void setBaseTime(long baseTime) {
            this.baseTime = baseTime;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The fixed 20000000 is the length this timer is built with, so the difference is time
            // since start: with 19999000 ms left, 1000 ms have passed.
            onRecordProgress(20000000L - millisUntilFinished, justRecordFrom, baseTime);
        }

        @Override
        public void onFinish() {

        }
    }

    public VideoRecorderControllerImpl(Activity activity, RecordSession recordSession) {
        super();
        Logger.debug(logTag, "VideoRecorderControllerImpl");
        // Read once; applyFilter and onFilterScrolled later skip the AR filter work when this is
        // false.
        arAccessible = SenseArManager.getInstance().isAccessable();
        subFuncs = new HashMap<>();
        this.context = activity;
        this.recordSession = recordSession;

        // Filters are loaded here so getSelectedFilterIndex is usable when setSurfaceView applies
        // the selected filter.
        FilterListManager filterController = new FilterListManager(getContext());
        filterController.loadFilters();
        this.filterController = filterController;

        // The manager is created here, but setSurfaceView must call init before camera and effect
        // wrappers exist.
        recordManager = new SvRecordManager();
        recordManager.setOnSeekCompletion(new MVController.OnSeekCompletionListener() {
            @Override
            public void OnSeekCompletion(MVController mvController) {

            }
        });
        recordManager.setOnPreparedListener(new MVController.OnPreparedListener() {
            @Override
            public void onPrepared(MVController mvController, int arg1, int arg2) {
                // playDurationMs is refreshed here and in onPrepareRecord. canRecordMore reads it.
                playDurationMs = recordManager.getPlayDurationMs();
                Logger.debug(logTag, "onPrepared: mPlayDurationMs:" + playDurationMs);
            }
        });
        // Built with this as its listener; it only starts listening in onStart and stops in
        // onStop.
        phoneCallListener = new PhoneCallListener(getContext(), this);
        // If the data source cannot be set, the half-built player is released and nulled, so the
        // null checks elsewhere treat MP3 playback as absent.
        try {
            prepareAudioPlayer();
        } catch (IOException e) {
            e.printStackTrace();
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
        }
    }

    /**
     * Only in MP3 mode is the music played by this MediaPlayer next to the recorder instead of
     * being fed to it. prepareAsync returns at once and audioPrepared flips in the callback, so a
     * segment started before that gets no music playback.
     */
    private void prepareAudioPlayer() throws IOException {
        if (!isMp3AudioMode()) {
            return;
        }
        audioPlayer = new MediaPlayer();
        audioPlayer.reset();
        audioPlayer.setDataSource(recordSession.getAudioPath());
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

    /**
     * Settings are loaded before sub functions get onCreate, so limit, accompaniment and lyric
     * state are already set when they build.
     */
    @Override
    public void onCreate() {
        Logger.debug(logTag, "onCreate");
        lifecycleState = 0;
        loadSettings();
        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            entrySet.getValue().onCreate();
        }
    }

    /**
     * Clearing finished here re-enables stopping, merging and progress handling after the user
     * comes back from the publish screen.
     */
    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume");
        lifecycleState = 3;
        SessionManager.getInstance().startAutoSave();
        getSession().setSrc(1);
        finished = false;
        // Does nothing until setSurfaceView has supplied the camera wrapper.
        openCamera();
        if (recordEffectWrapper != null) {
            recordEffectWrapper.resume();
        }
        // The glRendering check stops a second onResume on a view that is already running.
        if (glSurfaceView != null && !glRendering) {
            glSurfaceView.onResume();
            glRendering = true;
        }
        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            entrySet.getValue().onResume();
        }
        // Starts the accompaniment preview on the first resume only; later resumes rely on
        // setAccompanyMode or other callers.
        ensureAccompanyStarted();
    }

    /**
     * Opens the camera at 1280 by 720, starts preview and tells sub functions with message 22 and
     * arg1 1; a no-op before setSurfaceView.
     */
    private void openCamera() {
        if (recordCameraWrapper != null) {
            recordCameraWrapper.open(1280, 720);
            recordCameraWrapper.startPreview();
            sendMessage(22, 1, 0);
        }
    }

    /**
     * Starts the phone call listener, whose state changes arrive at onCallIdle and onCallActive.
     */
    private void startOrientationListener() {
        if (phoneCallListener != null) {
            phoneCallListener.startListening();
        }
    }

    /**
     * Stops the phone call listener started in onStart.
     */
    private void stopOrientationListener() {
        if (phoneCallListener != null) {
            phoneCallListener.stopListening();
        }
    }

    @Override
    public void onPause() {
        lifecycleState = 4;
        SessionManager.getInstance().stopAutoSave();
        Logger.debug(logTag, "onPause");
        // Pending stop retries and lyric posts are dropped before stopping. A retry posted by this
        // stopRecording call can still run.
        mainHandler.removeCallbacksAndMessages(null);

        // The effect renderer and GL view pause before the segment is stopped.
        if (recordEffectWrapper != null) {
            recordEffectWrapper.pause();
        }
        if (glSurfaceView != null && glRendering) {
            glSurfaceView.onPause();
            glRendering = false;
        }
        // A running segment is saved or dropped here before sub functions are paused, so they see
        // recordState already back at 0 unless a start was still pending.
        stopRecording();
        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            entrySet.getValue().onPause();
        }
        // Accompaniment preview stops whenever the screen leaves the foreground; onStop repeats
        // this without harm because stopAccompanyPlayback checks accompanyStarted.
        stopAccompanyPlayback();
    }

    @Override
    public void onRestart() {
        Logger.debug(logTag, "onRestart");
        lifecycleState = 2;
        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            entrySet.getValue().onRestart();
        }
    }

    @Override
    public void onStart() {
        Logger.debug(logTag, "onStart");
        lifecycleState = 1;

        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            entrySet.getValue().onStart();
        }
        // Call listening runs between onStart and onStop only.
        startOrientationListener();
    }

    @Override
    public void onStop() {
        Logger.debug(logTag, "onStop");
        lifecycleState = 5;

        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            entrySet.getValue().onStop();
        }
        stopOrientationListener();
        stopAccompanyPlayback();
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, "onDestroy");
        lifecycleState = 6;

        // Sub functions get onDestroy before the map is cleared, so later dispatchMessage calls
        // reach no one.
        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            entrySet.getValue().onDestroy();
        }
        if (subFuncs != null) {
            subFuncs.clear();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Dropping the callback ends forwarding of body counts from onBodyCountChange.
        setBeautyBodyCallback(null);
        SessionManager.getInstance().stopAutoSave();
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
            glRendering = false;
            glSurfaceView = null;
        }
        if (loadingDialog != null) {
            Logger.debug(logTag, "hide loading dialog");
            dismissDialog(loadingDialog);
            loadingDialog = null;
        }
        if (removeSegmentDialog != null) {
            dismissDialog(removeSegmentDialog);
            removeSegmentDialog = null;
        }
        if (exitDialog != null) {
            dismissDialog(exitDialog);
            exitDialog = null;
        }
        // Every listener is detached before release so no late callback runs against a released
        // manager; the field is then nulled and the null checks elsewhere skip recorder work.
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
        if (recordCameraWrapper != null) {
            recordCameraWrapper.release();
            recordCameraWrapper = null;
        }
        if (recordEffectWrapper != null) {
            recordEffectWrapper.setBeautyBodyRender(null);
            recordEffectWrapper.destroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // dismissDialog accepts null, so this is safe when no message was ever shown.
        dismissDialog(messageDialog);
        // Stops and releases the MP3 player if one was created.
        releaseAudio();
    }

    /**
     * Each back press takes one step: stop a running segment and return to mode 0; otherwise close
     * a non-normal sub function; otherwise leave the screen, asking first only when unsaved
     * segments exist.
     */
    @Override
    public void onBackPressed() {
        Logger.debug(logTag, "onBackPressed");
        if (isRecording()) {
            stopRecording();
            switchSubFunc(0);
            return;
        }
        // A countdown that has not started a segment yet is cancelled here, so a pending start
        // never fires after back is pressed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (selectedFuncId != 0) {
            switchSubFunc(0);
            return;
        }

        if (recordSession != null && recordSession.getFileSegments() != null
                && !recordSession.getFileSegments().isEmpty()) {
            // Drafts leave without asking, clearing the session cache first.
            if (SessionManager.getInstance().isFromDraft()) {
                SessionManager.getInstance().clearCache();
                ((Activity) getContext()).finish();
                return;
            }

            // The exit dialog is not cancelable; its positive button clears the session cache and
            // finishes the activity, the negative one only closes the dialog.
            exitDialog = DialogUtils.showConfirmDialogOptions(getContext(), null,
                    getContext().getString(R.string.fx_sv_exit_record_notice_content),
                    "退出", getContext().getString(R.string.fx_sv_cancel),
                    false, true, new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            SessionManager.getInstance().clearCache();
                            ((Activity) getContext()).finish();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            return;
        }
        // No segments recorded: nothing to lose, so the cache is cleared and the screen closes at
        // once.
        SessionManager.getInstance().clearCache();
        ((Activity) getContext()).finish();
    }

    @Override
    public void switchSubFunc(int which) {
        selectedFuncId = which;
        // Every other sub function hides its controls before the chosen one shows its own.
        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            if (entrySet.getKey() != which) {
                entrySet.getValue().hideControls();
                Logger.debug(logTag, "inactivate " + entrySet.getValue());
            }
        }
        Logger.debug(logTag, "activate " + subFuncs.get(which));
        // which must be registered, or get() returns null and showControls() throws.
        subFuncs.get(which).showControls();

        // Entering mode 8 also stops the accompaniment preview.
        if (which == 8) {
            stopAccompanyPlayback();
        }
    }

    @Override
    public void addSubFunc(ISubFunc subFunc) {
        // Null is logged and ignored; otherwise a sub function with the same type replaces the
        // previous one.
        if (subFunc == null) {
            Logger.error(logTag, "subFunc is null.");
            return;
        }
        Logger.debug(logTag, "Add sub function ->" + subFunc.getClass().getSimpleName());
        subFuncs.put(subFunc.getFuncType(), subFunc);
    }

    @Override
    public void setSegmentViewVisibility(int visibility) {
        // Only takes effect when the normal mode is a NormalModeSubFuncImpl.
        ISubFunc normalMode = subFuncs.get(0);
        if (normalMode instanceof NormalModeSubFuncImpl) {
            ((NormalModeSubFuncImpl) normalMode).setSegmentViewVisibility(visibility);
        }
    }

    @Override
    public ISubFunc getSubFunc() {
        // Null when the selected id has no registered sub function.
        return subFuncs.get(selectedFuncId);
    }

    @Override
    public FilterController getFilterController() {
        return filterController;
    }

    @Override
    public RecordSession getSession() {
        return recordSession;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The renderer is built for the given view but only attached when the effect wrapper exists,
     * which is after setSurfaceView.
     */
    @Override
    public void setCostarView(GLSurfaceView glSurfaceView) {
        CostarRender costarRender;
        costarRender = new CostarRender(getContext(), glSurfaceView);
        if (recordEffectWrapper != null) {
            recordEffectWrapper.setCostarCallback(costarRender);
        }
    }

    /**
     * Binds the GL view, initialises the record manager with the entrance camera config, fetches
     * the effect and camera wrappers and installs every recorder listener. The camera, filter,
     * sticker and beauty calls in this class act only after this has run.
     */
    @Override
    public void setSurfaceView(GLSurfaceView glSurfaceView) {
        Logger.debug(logTag, "OnSurfaceViewCreated");

        this.glSurfaceView = glSurfaceView;

        recordManager.init(getContext(), glSurfaceView, EntranceController.getInstance().getCameraConfig());
        recordEffectWrapper = recordManager.getRecordEffectWrapper();
        recordCameraWrapper = recordManager.getRecordCameraWrapper();
        // Registering this routes body counts to onBodyCountChange, which forwards them to
        // beautyBodyCallback.
        recordEffectWrapper.setBeautyBodyRender(this);
        recordEffectWrapper.setBeautyRenderLifecycle(new ISTBeautyRenderLifecycle() {
            @Override
            public void onCreateBeautyRender(boolean isFrontCamera) {
                // Each creation of the beauty renderer posts a BeautyEvent on the default
                // EventBus.
                EventBus.getDefault().post(new BeautyEvent());
            }

            @Override
            public void onReleaseBeautyRender() {

            }
        });
        // The effect wrapper now exists, so the filter selected before binding is applied here.
        applyFilter(getFilterController().getSelectedFilterIndex());
        recordManager.setOnCompletionListener(new MVController.OnCompletionListener() {
            @Override
            public void onCompletion(MVController mvController) {
                Logger.debug(logTag, "onCompletion record position= " + recordManager.getRecordPositionMs());
                // Setting recordCompleted makes canRecordMore return false. The -1 progress then skips
                // any pending start, and the limit check stops recording and starts the merge.
                recordCompleted = true;
                onRecordProgress(-1, 0, 0);
                if (recordManager != null) {
                    recordManager.stopRecord();
                }
                // The MP3 player stops with the recorder so music does not run on during the
                // merge.
                pauseAudioPlayback();
                if (recordManager != null) {
                    // The camera is reopened on the main thread after completion, and only if the
                    // manager has not been released.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            openCamera();
                        }
                    });
                }
            }
        });
        recordManager.setSurfaceChangedListener(new MVController.OnSurfaceChangedListener() {
            @Override
            public void onSurfaceChanged() {
                if (recordManager != null) {
                    Logger.debug(logTag, "OnSurfaceChangedListener onSurfaceChanged");
                    // A surface change releases and reopens the camera on the main thread so the
                    // preview matches the new surface.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recordCameraWrapper != null) {
                                recordCameraWrapper.release();
                                openCamera();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSurfaceCreated() {
                // Called on the GL thread, which the report entity needs for its setup.
                SvBeautyReportEntity.getInstance().setupInGlThread();
            }

            @Override
            public void onDrawFrame() {
                // Marks that at least one frame reached the screen; release() waits for this.
                frameDrawn = true;
            }
        });
        recordManager.setOnErrorListener(new MVController.OnErrorListener() {
            @Override
            public void onError(MVController mvController, int what, int extra) {
                Logger.error(logTag, "error code:" + what + " extra:" + extra);
                // Only the listed codes are handled; any other error code is only logged.
                if (what == 6 || what == 17 || what == 16 || what == 15
                        || what == 9 || what == 12 || what == 20 || what == 21) {
                    // hardware codec errors
                    if (what == 20) {
                        // Codes 20 and 21 turn the encode-mode helper off; startRecordSegment
                        // reads that helper for each new segment.
                        EncodeModeHelper.getInstance().setEnabled(false);
                        DebugLog.log(EncodeModeHelper.TAG, "KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR DeviceId=" + DeviceUtil.getDeviceIdentifierFor(AppContext.getContext()));
                    } else if (what == 21) {
                        EncodeModeHelper.getInstance().setEnabled(false);
                        DebugLog.log(EncodeModeHelper.TAG, "KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION DeviceId=" + DeviceUtil.getDeviceIdentifierFor(AppContext.getContext()));
                    }
                    Logger.error(logTag, "KPLAYER_ERROR_WRITEFRAME_FAILED | KPLAYER_ERROR_WRITE_HEAD_ERROR | KPLAYER_ERROR_WRITE_TRAILER_ERROR");
                    // Only a segment that is starting or recording is dropped; an error while idle
                    // ends after logging.
                    if (isRecording()) {
                        ToastUtils.showToast(getContext(), R.string.fx_sv_record_write_failed);
                        final RecordFileSegment segment = recordSession.getCurrentSegment();
                        if (segment != null) {
                            // State is forced to 1 so the posted stopRecording takes the full
                            // stop path instead of the 100 ms retry loop kept for state 4.
                            recordState = 1;
                            // Code 9 also shows a dialog and cancels the countdown, so no further
                            // ticks run.
                            if (what == 9) {
                                showMessage(getContext().getString(R.string.sv_record_create_encoder_fail));
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                            }
                            // The recorder stops at once on this callback's thread, while session
                            // bookkeeping is posted to the main thread.
                            recordManager.stopRecord(true);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The segment is marked damaged before stopping, so
                                    // stopRecording drops it through discardLastSegment(true).
                                    segment.setDamaged(true);
                                    stopRecording();
                                }
                            });
                        }
                    }
                }
            }
        });
        recordManager.setOnInfoListener(new MVController.OnInfoListener() {
            @Override
            public void onInfo(MVController mvController, int what, int arg1, String extendInfo) {
            }
        });
        addRecorderListener();
    }

    /**
     * Installs the start listener that moves recordState from 4 to 1 and marks segmentStarted;
     * startRecordSegment calls this before each segment.
     */
    private void addRecorderListener() {
        if (recordManager != null) {
            Logger.debug("ISubFunc", "--------------addRecorderListener");
            recordManager.setOnStartRecordListener(startRecordListener);
        }
    }

    /**
     * Removed when a segment stops, so a late start callback cannot change the state of the next
     * one.
     */
    private void removeRecorderListener() {
        if (recordManager != null) {
            Logger.debug("ISubFunc", "--------------removeRecorderListener");
            recordManager.setOnStartRecordListener(null);
        }
    }

    /**
     * Undoes a merge that failed: hides dialogs, posts a failure toast to the main thread and
     * clears merging so progress ticks and a later merge can run again. The loading and exit
     * dialogs are dismissed but their fields keep the dismissed objects.
     */
    private void onMergeFailed() {
        if (loadingDialog != null) {
            Logger.debug(logTag, "hide loading dialog");
            dismissDialog(loadingDialog);
        }

        if (removeSegmentDialog != null) {
            dismissDialog(removeSegmentDialog);
            removeSegmentDialog = null;
        }
        if (exitDialog != null) {
            Logger.debug(logTag, "hide exit dialog");
            dismissDialog(exitDialog);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getContext(), R.string.fx_sv_merge_failed);
            }
        });
        merging = false;
    }

    /**
     * Lays the session music over the merged video when the music was not recorded with it, then
     * finishes the session. Without music, or with the accompaniment switched on, the merged file
     * is used as it is.
     */
    private void replaceBgm() {
        if (!recordSession.hasMusic()) {
            finishRecordSession();
            return;
        }
        if (recordSession.isOpenAccompany()) {
            finishRecordSession();
            return;
        }

        Logger.debug(logTag, "replace bgm");
        // The new video goes to a temporary path; the merged path is only swapped in after
        // success.
        final String tempPath = recordSession.generateTempMp4File();
        String audio = recordSession.getAudioPath();
        // addTime is where in the source audio the music begins, so the replaced track lines up
        // with the recording.
        int addTime = (int) recordSession.getStartMls();
        if (isMp3AudioMode()) {
            // In MP3 mode the music is cut into a cached .m4a named by the md5 of the source path;
            // an old file at that name is deleted first.
            audio = CacheDirUtils.getCacheDir(AppContext.getContext()).getAbsolutePath() + "/" + CacheKeyUtils.md5(audio) + ".m4a";
            if (AudioFileUtil.exists(audio)) {
                AudioFileUtil.delete(new File(audio));
            }
            long start = recordSession.getStartMls();
            // The cut runs from the start point to 100 ms past the recorded length, capped at the
            // end point: start 10000, recorded 15000, end 40000 gives 25100.
            long end = Math.min((recordSession.getStartMls() + recordSession.getRecordedDuration()) + 100, recordSession.getEndMls());
            Logger.debug(logTag, "start cut audio before merge cutStart = " + start + "  cutEnd = " + end);
            AudioTranscodeApi audioTranscodeApi = new AudioTranscodeApi(
                    recordSession.getAudioPath(),
                    audio,
                    null
            );
            audioTranscodeApi.cutAudio(start, end);
            audioTranscodeApi.transcode(false);
            Logger.debug(logTag, "end cut audio after merge");
            // The cut file already begins at the start point, so no offset is added.
            addTime = 0;
        }

        AudioReplaceApi api = new AudioReplaceApi(
                recordSession.getMergePath(),
                audio,
                addTime,
                tempPath,
                true
        );
        api.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail() {
                // Both outcomes go through the main handler; on failure the merged video without
                // replaced music is still published.
                if (mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishRecordSession();
                    }
                });
            }

            @Override
            public void onSuccess() {
                if (mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "replace bgm completed.");
                        //替换bgm成功
                        //先设置最终mp4,然后删除原始mp4
                        final String rawMp4 = recordSession.getMergePath();
                        // The session points at the new file before the old one is deleted, so it
                        // never refers to a removed path.
                        recordSession.setMergePath(tempPath);
                        if (!recordSession.isAccompanyMode()) {
                            recordSession.hasMusic();
                        }
                        finishRecordSession();
                        //删除多余文件
                        AsyncTaskRunner.execute(
                                new AsyncTask<Void>() {
                                    @Override
                                    public Void doInBackground() {
                                        Logger.debug(logTag, "remove raw mp4.");
                                        // Deletion runs in the background and its result is
                                        // ignored.
                                        recordSession.remove(rawMp4);
                                        return null;
                                    }
                                },
                                new AsyncTaskCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                }
                        );
                    }
                });
            }
        });
        api.execute(true);
    }

    /**
     * Multi-show sessions, or sessions whose convert file exists, publish directly; the rest get a
     * cover made from the first segment first.
     */
    private void finishRecordSession() {
        if (recordSession.isMultiShowMode() || FileUtils.exists(recordSession.getConvertPath())) {
            publishRecording();
        } else {
            generateCover();
        }
    }

    /**
     * Final step after a successful merge: hides dialogs, releases the recorded video, resumes
     * autosave and opens the publish screen.
     */
    private void publishRecording() {
        if (loadingDialog != null) {
            Logger.debug(logTag, "hide loading dialog");
            dismissDialog(loadingDialog);
        }
        if (removeSegmentDialog != null) {
            dismissDialog(removeSegmentDialog);
            removeSegmentDialog = null;
        }
        if (exitDialog != null) {
            Logger.debug(logTag, "hide exit dialog");
            dismissDialog(exitDialog);
        }
        if (recordManager != null)
            recordManager.releaseRecordVideo();
        SessionManager.getInstance().startAutoSave();
        PublishShortVideoActivity.start(getContext());
        merging = false;
        // finished blocks stopRecording, mergeSegments and onRecordProgress until onResume clears
        // it.
        finished = true;
    }

    private void generateCover() {
        // Cover creation runs in the background; both success and failure go on to publish, so a
        // missing cover never blocks publishing.
        AsyncTaskRunner.execute(new AsyncTask<Boolean>() {
            @Override
            public Boolean doInBackground() {

                List<RecordFileSegment> segments = recordSession.getFileSegments();
                // With no segments nothing is captured and the task returns false.
                if (segments != null && !segments.isEmpty()) {
                    RecordFileSegment firstSegment = segments.get(0);
                    try {
                        // Takes the frame at time 0 of the first segment.
                        Bitmap bitmap = ImageUtils.captureVideoFrame(firstSegment.path, 0L);
                        //压缩品质
                        FileOutputStream fileOutputStream = null;
                        ByteArrayOutputStream byteArrayOutputStream = null;
                        String cover = recordSession.generateTempCoverPath();
                        try {
                            fileOutputStream = new FileOutputStream(cover);
                            // The bitmap is compressed with 153600 passed as the target and 90 as
                            // the quality, and the bytes are written to the cover file.
                            byteArrayOutputStream = ImageUtils.compressToTarget(bitmap, 153600, 90);
                            byteArrayOutputStream.writeTo(fileOutputStream);
                            byteArrayOutputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A write failure returns false before the session gets a cover path.
                            return false;
                        } finally {
                            try {
                                if (fileOutputStream != null)
                                    fileOutputStream.close();
                                if (byteArrayOutputStream != null)
                                    byteArrayOutputStream.close();
                            } catch (Exception e2) {
                            }
                        }
                        // The same file is used as both the video cover and the first cover.
                        recordSession.setVideoCover(cover);
                        //gif cover
                        recordSession.setFirstCover(cover);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                return false;
            }
        }, new AsyncTaskCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                publishRecording();
            }

            @Override
            public void onFailure() {
                publishRecording();
            }
        });
    }

    /**
     * A successful join always continues to replaceBgm, which then leads to publishing.
     */
    private void onMergeCompleted() {
        replaceBgm();
    }

    /**
     * Acts only once the camera is open and a frame has been drawn: it switches the camera using
     * the entrance camera config, stores the new facing in the session and sends message 22 with
     * arg1 1.
     */
    @Override
    public void release() {
        if (recordManager != null && recordCameraWrapper.getCamera() != null
                && frameDrawn) {
            recordCameraWrapper.switchCamera(EntranceController.getInstance().getCameraConfig());
            recordSession.setCameraFacing(recordCameraWrapper.getCameraFacing());
            sendMessage(22, 1, 0);
        }
    }

    /**
     * Starts the countdown that leads to a new segment; the segment itself is started by
     * onRecordProgress when elapsed time passes the threshold. The accompaniment preview and any
     * older countdown are stopped first.
     */
    @Override
    public void beginRecord(int justRecordDuration) {
        stopAccompanyPlayback();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Arms a single segment start for this countdown and resets segmentStarted so ticks do not
        // move the previous segment's end.
        autoStopPending = true;
        segmentStarted = false;
        long base = 0;
        if (isMusicAccompanyMode()) {
            RecordFileSegment previousSegment = getSession().getCurrentSegment();
            long endMs = 0;
            if (previousSegment != null) {
                endMs = previousSegment.endms;
            } else {
                // Before the first segment the lyric helper is refreshed.
                resetAudioState();
            }
            // The segment should start 3000 ms before the music point it continues from; when that
            // lands before 0 the shortfall becomes the wait. Start 1000 with no earlier segment
            // gives -2000, so the segment starts after 2000 ms of ticks.
            long justRecordFrom = endMs + getSession().getStartMls() - 3000;
            if (justRecordFrom < 0) {
                base = Math.abs(justRecordFrom);
            }
        }
        // 50 ms ticks; justRecordDuration is the start threshold outside accompany mode.
        countDownTimer = new RecordCountDownTimer(20000000, 50, justRecordDuration);
        countDownTimer.setBaseTime(base);
        countDownTimer.start();
    }

    /**
     * 开始录制一段
     */
    public void startRecordSegment() {
        // Re-entry guard: while starting (4) or recording (1) a second call does nothing; state 4
        // lasts until onPrepareRecord sets 1.
        if (recordState == 1 || recordState == 4) {
            return;
        }
        recordState = 4;
        RecordFileSegment previousSegment = recordSession.getCurrentSegment();
        long base = 0;
        // The new segment continues where the last one ended; base is 0 for the first segment.
        if (previousSegment != null) {
            base = previousSegment.endms;
        }

        boolean ryrcMode = isMusicAccompanyMode();
        long startMlsForLyric = 0;
        VideoRecordParam mParams = new VideoRecordParam();
        mParams.r_record_audio = true;
        // Fixed encoding settings for every segment: 540 by 960, 30 fps, GOP size 1; the encoder
        // type follows the encode-mode helper.
        mParams.v_bit_rate = 50000000;
        mParams.v_fps = 30;
        mParams.gopSize = 1;
        mParams.videoWidth = 540;
        mParams.videoHeight = 960;
        mParams.useHardwareEncoder = EncodeModeHelper.getInstance().isHardwareEncodeMode();
        boolean isMuitiShow = recordSession.isMultiShowMode();
        // In multi-show the costar audio is muted unless the session records sound; no music start
        // point is set.
        if (isMuitiShow) {
            mParams.isCostarRecAudioMute = !recordSession.isMultiShowRecordSound();
            Logger.debug(logTag, "isCostarRecAudioMute: " + mParams.isCostarRecAudioMute);
        } else if (!TextUtils.isEmpty(recordSession.getAudioPath())) {
            // With the accompaniment on, the recorder plays the accompaniment and records the mic.
            if (recordSession.isOpenAccompany() && recordSession.hasAccompany()) {
                mParams.accompany = recordSession.getAccompanyPath();
                mParams.r_record_audio = true;
            } else {
                // MP3 music is played by the MediaPlayer, so the recorder records the mic and
                // plays nothing itself.
                if (isMp3AudioMode()) {
                    mParams.r_record_audio = true;
                    mParams.accompany = "";
                } else {
                    // Otherwise the music file is the recorder's accompaniment and the mic is not
                    // recorded.
                    mParams.r_record_audio = false;
                    mParams.accompany = recordSession.getAudioPath();
                }
            }
            // Lyric mode starts 3000 ms early, clamped to 0: start 5000 with base 2000 gives 4000,
            // start 2000 with base 0 gives 0.
            startMlsForLyric = getSession().getStartMls() + base - 3000;
            if (startMlsForLyric < 0) {
                startMlsForLyric = 0;
            }
            mParams.startMs = ryrcMode ? startMlsForLyric : recordSession.getStartMls() + base;
        }
        RecordSession ms = recordSession;
        // Creates the segment file starting at base; the session's current segment is read right
        // after and tagged with the AR material id.
        String filePath = ms.generatorSegmentFile(base, recordSession.isOpenAccompany());

        recordSession.getCurrentSegment().mARId = arMaterialId;
        Logger.debug(logTag, SystemClock.elapsedRealtime() + ".start mls -> " + mParams.startMs + " end mls->" + recordSession.getEndMls() + " path->" + filePath);
        addRecorderListener();
        // Headset state is passed now and again in onPrepareRecord.
        recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged() ? 1 : 0);
        // The 3000 ms delay is used only in accompany mode when the music start is past 3000 ms,
        // the case where the lead-in was not clamped.
        boolean canRecordLyric = ryrcMode && getSession().getStartMls() > 3000 ? true : false;
        mParams.destPath = filePath;
        mParams.delayTime = canRecordLyric ? 3000 : 0;
        // MP3 playback starts just before recording, seeking to where the last segment ended.
        startAudioPlayback();
        if (recordSession.getCurrentSegment() != null) {
            // Records whether this segment holds the user's voice, following the choice made
            // above.
            recordSession.getCurrentSegment().hasUserVoice = mParams.r_record_audio;
        }
        recordManager.startRecordVideo(mParams);

    }

    /**
     * True for MP3 music with the accompaniment off; in this mode the MediaPlayer plays the music
     * during recording and replaceBgm later lays a cut copy over the merged video.
     */
    private boolean isMp3AudioMode() {
        return recordSession != null
                && recordSession.isAudioFileTypeMP3()
                && !recordSession.isOpenAccompany();
    }

    private boolean isAudioPlaying() {
        // The prepared flag is checked first, so isPlaying is not called on a player that is still
        // preparing.
        return audioPlayer != null && audioPrepared && audioPlayer.isPlaying();
    }

    private void startAudioPlayback() {
        if (isMp3AudioMode()) {
            if (audioPrepared && !isAudioPlaying()) {
                RecordFileSegment previousSegment = recordSession.getCurrentSegment();
                long base = 0;
                if (previousSegment != null) {
                    base = previousSegment.endms;
                }
                // Seeks to the music start plus the previous segment end: start 10000 with a
                // segment ending at 4000 gives 14000.
                audioPlayer.seekTo((int) (recordSession.getStartMls() + base));
                audioPlayer.start();
            }
        }
    }

    private void pauseAudioPlayback() {
        if (isMp3AudioMode() && isAudioPlaying()) {
            audioPlayer.pause();
        }
    }

    private void releaseAudio() {
        // The player is released whenever one was created, whatever the mode is now.
        if (audioPlayer != null) {
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.release();
            }
        }
    }

    @Override
    public void setPlaySpeed(int playSpeed) {
        this.playSpeed = playSpeed;
    }

    /**
     * Sets the filter model and strength only when AR is accessible; without AR, filtering is just
     * switched off. Before setSurfaceView it does nothing.
     */
    public void applyFilter(int index) {
        Logger.debug(logTag, "setFilterType : " + index);
        if (recordEffectWrapper != null) {
            if (arAccessible) {
                recordEffectWrapper.setFilterStyle(getFilterController().getModel(index));
                Logger.debug(logTag, "filter strength :" + getFilterController().getFilterIntensity(index));
                recordEffectWrapper.setFilterStrength(getFilterController().getFilterIntensity(index));
            }
            recordEffectWrapper.enableFilter(arAccessible);
        }
    }

    @Override
    public void onFilterChanged(int index) {
        // Sub functions are told before the renderer changes.
        for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
            entrySet.getValue().onFilterChanged(index);
        }
        applyFilter(index);
    }

    @Override
    public void stopRecording() {
        // Idle or already stopping: only the countdown is cancelled, which also covers back or
        // pause during a countdown that has not started a segment.
        if (recordState == 0 || recordState == 3) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            return;
        }
        // After publishing nothing is stopped; the timer is still cancelled.
        if (finished) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            return;
        }
        if (recordState == 4) {
            // recording is still starting, retry shortly
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            }, 100);
            return;
        }
        Logger.debug(logTag, "stopRecord");
        // Stopping (3) from here on, so a second call during this work returns at the first check.
        recordState = 3;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (recordManager != null) {
            RecordFileSegment segment = recordSession.getCurrentSegment();
            if (segment != null) {
                long recordPositionMs = recordManager.getRecordPositionMs()
                        - recordSession.getStartMls();
                segment.endms = recordSession.hasMusic() ? recordPositionMs
                        : segment.startms + recordPositionMs;
                // The end time depends on the music mode. MP3 adds the raw record position to the
                // segment start. Without music the start point is subtracted first, so start 0,
                // segment start 3000 and position 2500 give 5500. With music the end is the
                // position minus the start point.
                if (recordSession.isAudioFileTypeMP3()) {
                    segment.endms = segment.startms + recordManager.getRecordPositionMs();
                } else if (!recordSession.hasMusic()) {
                    segment.endms = segment.startms + recordPositionMs;
                } else {
                    segment.endms = recordPositionMs;
                }
                // Invalid, damaged or short segments are dropped: one of 300 ms or less is
                // discarded unless the session is already at its maximum length, so a final short
                // piece is kept.
                if (segment.isFileSizeInvalid() || segment.isDamaged()
                        || (segment.getDuration() <= 300
                        && recordSession.getRecordedDuration() < getMaxDurationMs())) {
                    Logger.debug(logTag, "stopRecord  RecordPosition= " + recordManager.getRecordPositionMs());
                    discardLastSegment(true);
                } else {
                    // Kept segments have their path registered with the entrance controller.
                    EntranceController.getInstance().addSegmentPath(segment.path);
                }
            }
            // The start listener is removed before the recorder stops, so no start callback fires
            // for a stopped segment.
            removeRecorderListener();
            recordManager.stopRecord(true);
            Logger.debug(logTag, "mMvController.stopRecord");

        }
        // Back to the normal mode and idle; multi-show sub functions are told after the state is
        // reset.
        switchSubFunc(0);
        recordState = 0;

        for (Map.Entry<Integer, ISubFunc> entry : subFuncs.entrySet()) {
            if (entry.getValue() instanceof MultiShowLifecycle) {
                ((MultiShowLifecycle) entry.getValue()).onStopRecording();
            }
        }
        pauseAudioPlayback();
    }

    @Override
    public boolean isRecording() {
        // Starting counts as recording, so callers treat a segment that is still opening as in
        // progress.
        return recordState == 1 || recordState == 4;
    }

    @Override
    public boolean canRecordMore() {
        // After the manager reported completion nothing more may be recorded until a segment is
        // removed.
        if (recordCompleted) {
            return false;
        }
        // Multi-show needs every part prepared and stays below its own limit, not the selected
        // time limit.
        if (recordSession.isMultiShowMode()) {
            if (recordSession.isMultiShowAllPrepared() && recordSession.getRecordedDuration() < recordSession.getMultiShowRecordLimit()) {
                return true;
            }
            return false;
        }
        RecordFileSegment segment = recordSession.getCurrentSegment();
        long base = 0;
        if (segment != null) {
            base = segment.endms;
        }
        // Without music only the maximum length counts.
        if (TextUtils.isEmpty(recordSession.getAudioPath())) {
            return getSession().getRecordedDuration() < getMaxDurationMs();
        }

        // Cut music also stops at the cut length: start 10000 and end 22000 allow 12000 ms, so
        // with a 15000 ms maximum recording stops at 12000.
        if (recordSession.isCutMusicMode()) {
            int cutDuration = (int) (recordSession.getEndMls() - recordSession.getStartMls());
            long ttl = getSession().getRecordedDuration();
            return ttl < getMaxDurationMs() && ttl < cutDuration;
        }

        long playDuration = getPlayDurationMs();
        // An unknown play duration leaves only the maximum-length check.
        if (playDuration <= 0) {
            return getSession().getRecordedDuration() < getMaxDurationMs();
        }
        // The last segment's end must also stay before the music runs out: duration 60000 and
        // start 20000 stop recording once the end reaches 40000.
        return getSession().getRecordedDuration() < getMaxDurationMs() && base < (playDuration - recordSession.getStartMls());
    }

    /**
     * true removes the last segment at once; stopRecording uses this. false asks the user first.
     */
    @Override
    public void discardLastSegment(boolean isNotified) {
        if (isNotified) {
            removeLastSegmentFile();
        } else {
            //showDialog
            if (removeSegmentDialog != null) {
                dismissDialog(removeSegmentDialog);
                removeSegmentDialog = null;
            }

            removeSegmentDialog = DialogUtils.showConfirmDialogOptions(getContext(),
                    "", getContext().getString(R.string.fx_sv_remove_segment), getContext().getString(R.string.fx_sv_remove),
                    getContext().getString(R.string.fx_sv_cancel_remove), false, true, new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            removeLastSegmentFile();
                            if (removeSegmentDialog != null) {
                                dismissDialog(removeSegmentDialog);
                                removeSegmentDialog = null;
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            if (removeSegmentDialog != null) {
                                dismissDialog(removeSegmentDialog);
                                removeSegmentDialog = null;
                            }
                        }
                    });
        }
    }

    /**
     * The segment leaves the list at once and its file is deleted in the background. Only after
     * deletion are recording allowed again, multi-show sub functions told the new duration and
     * message 25 sent. On an empty list nothing happens.
     */
    private void removeLastSegmentFile() {
        List<RecordFileSegment> segments = getSession().getFileSegments();
        if (segments != null && !segments.isEmpty()) {
            final RecordFileSegment last = segments.remove(segments.size() - 1);
            Logger.debug(logTag, "remove last segment ->" + last);
            AsyncTaskRunner.execute(new AsyncTask<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    recordSession.remove(last.path);
                    return true;
                }
            }, new AsyncTaskCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    long duration = recordSession.getRecordedDuration();
                    recordCompleted = false;
                    for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
                        ISubFunc subFunc = entrySet.getValue();
                        if (subFunc instanceof MultiShowLifecycle) {
                            ((MultiShowLifecycle) subFunc).onDeleteRecordPcs(duration);
                        }
                    }
                    sendMessageWhat(25);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    @Override
    public void mergeSegments() {
        // Ignored after publishing; otherwise merging is set even when no manager exists.
        if (finished) {
            return;
        }
        merging = true;
        if (recordManager != null) {
            // An older loading dialog is dismissed before the merging dialog replaces it.
            dismissDialog(loadingDialog);
            showMergingDialog(getContext());
            // Any merged file from an earlier run is removed before a new one is made.
            if (!TextUtils.isEmpty(recordSession.getMergePath())) {
                recordSession.remove(recordSession.getMergePath());
            }
            mergeStartMs = System.currentTimeMillis();
            generateMergeList();
            // The accompaniment is loaded right after the list write is scheduled, before
            // mergeVideos runs.
            SvSoundEffectHelper.getInstance().loadAccompany(recordManager, recordSession);
        }
    }

    /**
     * Wall-clock time at which the latest merge began.
     */
    long mergeStartMs;

    /**
     * Writes one line per segment in the form file 'path' to the session's merge input file, then
     * joins the files. Two segments a.mp4 and b.mp4 give two lines separated by one newline; null
     * segments or empty paths are skipped.
     */
    private void generateMergeList() {
        //generate merge list
        StringBuilder sb = new StringBuilder();
        List<RecordFileSegment> segments = recordSession.getFileSegments();
        int count = segments.size();
        int index = 0;
        for (RecordFileSegment segment : segments) {
            if (segment != null && !TextUtils.isEmpty(segment.path)) {
                sb.append("file ");
                sb.append("'");
                sb.append(segment.path);
                sb.append("'");
                index++;
                if (index < count) {
                    sb.append("\n");
                }
            }
        }
        // The file is written on an io thread and the result handled on the main thread.
        Observable.just(sb.toString())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        Logger.debug("merge", "prepareMergeInfo: " + s);
                        return AudioFileUtil.writeToFile(recordSession.generateMergeInputPath(), s, false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            mergeVideos();
                            return;
                        }
                        // A failed write ends the merge only if it is still marked as running.
                        if (merging) {
                            onMergeFailed();
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Joins the files listed in the merge input into the merge path; success continues through
     * onMergeCompleted to replaceBgm.
     */
    private void mergeVideos() {
        new VideoMergeApi(recordSession.generateMergeInputPath(),
                recordSession.generateMergePath(),
                new IProcessCallback() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail() {
                        // Failure is reported only while the merge is still marked as running.
                        if (merging) {
                            onMergeFailed();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        onMergeCompleted();
                    }
                }).merge();
    }

    @Override
    public void setMaterial(SenseArMaterial senseArMaterial) {
        Logger.debug(logTag, "set sense ar material : " + senseArMaterial);
        // A null material keeps the previous id, so new segments stay tagged with the last one.
        if (senseArMaterial != null) {
            arMaterialId = senseArMaterial.id;
        }

        // A material without trigger actions gets one with id 0 and no tip, so the checks below
        // can read index 0.
        if (senseArMaterial != null && senseArMaterial.triggerActions == null) {
            SenseArMaterial.TriggerAction trigger = new SenseArMaterial.TriggerAction();
            trigger.actionId = 0;
            trigger.actionTip = null;
            senseArMaterial.triggerActions = new SenseArMaterial.TriggerAction[]{trigger};
        }
        // The tip toast appears only when the first trigger action has a non-empty tip.
        if (recordManager != null
                && senseArMaterial != null
                && senseArMaterial.triggerActions != null
                && senseArMaterial.triggerActions.length > 0
                && senseArMaterial.triggerActions[0] != null
                && !TextUtils.isEmpty(senseArMaterial.triggerActions[0].actionTip)) {
            ToastUtils.showToast(getContext(), senseArMaterial.triggerActions[0].actionTip, Gravity.CENTER);
        }
        // The material, null included, goes to the renderer once the effect wrapper exists; the
        // result comes back through stickerCallback.
        if (recordEffectWrapper != null)
            recordEffectWrapper.startShowSticker(senseArMaterial, stickerCallback);
    }

    /**
     * Reports a statistics event on success even when the screen is closing; the user-facing
     * results run on the UI thread only while the activity is alive.
     */
    private SenseArMaterialRender.SetMaterialCallback stickerCallback = new SenseArMaterialRender.SetMaterialCallback() {
        @Override
        public void callback(final SenseArMaterialRender.RenderStatus renderStatus) {
            if (renderStatus == SenseArMaterialRender.RenderStatus.RENDER_SUCCESS) {
                StatisticsReporter.onEvent("dk_record_prop_select_success");
            }

            final Activity activity = (Activity) VideoRecorderControllerImpl.this.getContext();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (renderStatus == SenseArMaterialRender.RenderStatus.RENDER_UNSUPPORTED_MATERIAL) {
                ((Activity) VideoRecorderControllerImpl.this.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A shown unsupported dialog is replaced so only one is visible.
                        if (unsupportedDialog != null && unsupportedDialog.isShowing()) {
                            dismissDialog(unsupportedDialog);
                            unsupportedDialog = null;
                        }
                        unsupportedDialog = DialogUtils.showTwoButtonDialog(getContext(),
                                getContext().getString(R.string.fx_sv_waring_title),
                                getContext().getString(R.string.fx_sv_unsupported_sense),
                                getContext().getString(R.string.fx_Ensure),
                                new DialogUtils.ButtonListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        try {
                                            dismissDialog(unsupportedDialog);
                                            unsupportedDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                        try {
                                            dismissDialog(unsupportedDialog);
                                            unsupportedDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
            } else if (renderStatus == SenseArMaterialRender.RenderStatus.RENDER_MATERIAL_NOT_EXIST) {
                ((Activity) VideoRecorderControllerImpl.this.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "素材文件不存在", Toast.LENGTH_LONG).show();
                    }
                });

            } else if (renderStatus == SenseArMaterialRender.RenderStatus.RENDER_UNKNOWN) {
                ((Activity) VideoRecorderControllerImpl.this.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "设置素材未知错误", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    @Override
    public boolean isArAccessible() {
        return arAccessible;
    }

    @Override
    public boolean isReady() {
        // Ready means at least one segment exists and the session is still below its maximum
        // length.
        return recordSession != null
                && recordSession.getFileSegments() != null
                && !recordSession.getFileSegments().isEmpty()
                && recordSession.getRecordedDuration() < getMaxDurationMs();
    }

    @Override
    public RecordFileSegment addReversedSegment() {
        if (!isReady()) {
            return null;
        }
        try {
            // The segment list is read and extended under the controller's lock.
            synchronized (VideoRecorderControllerImpl.this) {
                RecordFileSegment currentSegment = recordSession.getCurrentSegment();
                if (currentSegment == null) {
                    return null;
                }
                // Builds the reverse of the current segment; a null result adds nothing.
                RecordFileSegment preSegment = currentSegment.reverse();
                if (preSegment == null) {
                    return null;
                }
                // The added segment is clipped to the time left: maximum 15000, recorded 12000 and
                // a 5000 ms reverse give an end 3000 ms after its start.
                if (recordSession.getRecordedDuration() + preSegment.getDuration()
                        >= getMaxDurationMs()) {// 限制最长的时候，预备片段需要做一些处理，防止时间长度拉的过长
                    preSegment.endms = preSegment.startms + getMaxDurationMs()
                            - recordSession.getRecordedDuration();
                }
                //save segment
                recordSession.getFileSegments().add(preSegment);
                return preSegment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setCameraFocus(PointF in) {
        if (recordCameraWrapper != null) {
            recordCameraWrapper.setCameraFocus(in, DisplayUtils.getScreenWidth(getContext()), DisplayUtils.getScreenHeight(getContext()));
        }
    }

    @Override
    public void setCameraZoom(int zoomLength, float factor) {
        if (recordCameraWrapper != null) {
            recordCameraWrapper.setCameraZoom(zoomLength, factor);
        }
    }

    @Override
    public float getCameraZoom() {
        if (recordCameraWrapper != null) {
            return recordCameraWrapper.getCameraZoom();
        }
        return 0;
    }

    @Override
    public int getSubFuncType() {
        // Returns 0 when no sub function is registered under the selected id.
        ISubFunc subFunc = getSubFunc();
        if (subFunc != null) {
            return subFunc.getFuncType();
        }
        return 0;
    }

    @Override
    public boolean closeSubFuncIfOpen() {
        // Needs a sub function under the selected id; returns true when it closed a non-normal
        // one.
        if (getSubFunc().getFuncType() != 0) {
            switchSubFunc(0);
            return true;
        }
        return false;
    }

    /**
     * Called on each countdown tick and once with -1 on completion. It starts the segment when the
     * countdown passes, updates the current segment's end while recording, starts a merge when no
     * more may be recorded, and sends countdown and progress messages.
     */
    private void onRecordProgress(long playProgressMs, long justRecordFrom, long baseTime) {
        if (merging || finished) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            return;
        }
        // The start needs a real tick and an armed start: in accompany mode elapsed time must
        // reach baseTime, otherwise the countdown length; with a 3000 ms countdown the segment
        // starts at the first tick at or after 3000.
        if (playProgressMs != -1
                && (isMusicAccompanyMode() && playProgressMs >= baseTime
                || !isMusicAccompanyMode() && playProgressMs >= justRecordFrom) && autoStopPending) {
            autoStopPending = false;
            startRecordSegment();
        } else {
            RecordFileSegment mCurrentSegment = recordSession.getCurrentSegment();
            boolean hasMusic = recordSession.hasMusic();
            // The end moves only while the manager reports play status 3 or record status 2, and
            // only after the recorder confirmed the start.
            if (mCurrentSegment != null
                    && (recordManager.getPlayStatus() == 3 || recordManager.getRecordStatus() == 2)
                    && !merging) {
                long recordPositionMs = recordManager.getRecordPositionMs();
                if (segmentStarted) {
                    // Same three formulas as stopRecording, so the live end and the final end
                    // agree.
                    if (recordSession.isAudioFileTypeMP3()) {
                        mCurrentSegment.endms = mCurrentSegment.startms + recordPositionMs;
                    } else if (!hasMusic) {
                        long currentDuration = recordPositionMs;
                        mCurrentSegment.endms = mCurrentSegment.startms + currentDuration - recordSession.getStartMls();
                    } else {
                        mCurrentSegment.endms = recordPositionMs - recordSession.getStartMls();
                    }
                }
            }
        }
        // Once no more recording is allowed, merging is set before stopping, so later ticks return
        // at the top of this method. Then mergeSegments starts the merge.
        if (!canRecordMore() && !merging && !finished) {
            merging = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            stopRecording();
            mergeSegments();
            return;
        }

        if (!merging && !finished) {
            // countdown before the segment starts
            if (playProgressMs < 4 * 1000 && playProgressMs != -1) {
                if (playProgressMs <= 1 * 1000) {
                    int hint = (justRecordFrom > 0 && isMusicAccompanyMode()) ? 1
                            : (justRecordFrom > 0) ? 2 : (isMusicAccompanyMode() ? 3 : 0);
                    sendMessage(27, 3, hint);
                } else if (playProgressMs <= 2 * 1000) {
                    int hint = (justRecordFrom > 0 && isMusicAccompanyMode()) ? 1
                            : (justRecordFrom > 0) ? 2 : (isMusicAccompanyMode() ? 3 : 0);
                    sendMessage(27, 2, hint);
                } else if (playProgressMs <= 3 * 1000) {
                    int hint = (justRecordFrom > 0 && isMusicAccompanyMode()) ? 1
                            : (justRecordFrom > 0) ? 2 : (isMusicAccompanyMode() ? 3 : 0);
                    sendMessage(27, 1, hint);
                } else {
                    int hint = (justRecordFrom > 0 && isMusicAccompanyMode()) ? 1
                            : (justRecordFrom > 0) ? 2 : (isMusicAccompanyMode() ? 3 : 0);
                    sendMessage(27, 0, hint);
                }
            }
            // Progress message 25 goes out only once the segment really started.
            if (segmentStarted) {
                sendMessageWhat(25);
            }
        }
    }

    /**
     * Blends two filters while the user swipes; the weight of the target filter is 1 minus
     * progress. Nothing happens without AR.
     */
    @Override
    public void onFilterScrolled(int filterCount, int fromIndex, int toIndex, float progress) {
        if (!arAccessible) {
            return;
        }
        String currentFilterName = "";
        float currentFilterStrength = 0.0f;
        String previousFilterName = "";
        float previousFilterStrength = 0.0f;

        //normal <-> other
        if (fromIndex == toIndex) {
            // When both indices match, the neighbour to the right is blended, wrapping at the end:
            // 10 filters and index 9 give 0; filterCount must be positive here since it is the
            // modulus.
            int targetIndex = (toIndex + 1) % filterCount;
            currentFilterName = getFilterController().getModel(toIndex);
            currentFilterStrength = getFilterController().getFilterIntensity(toIndex);
            previousFilterName = getFilterController().getModel(targetIndex);
            previousFilterStrength = getFilterController().getFilterIntensity(targetIndex);
            if (recordEffectWrapper != null) {
                recordEffectWrapper.filterSwitch(
                        currentFilterName, currentFilterStrength,
                        previousFilterName, previousFilterStrength,
                        1.0f - progress);
            }
        } else {
            //normal->other or other->other

            currentFilterName = getFilterController().getModel(toIndex);
            currentFilterStrength = getFilterController().getFilterIntensity(toIndex);
            previousFilterName = getFilterController().getModel(fromIndex);
            previousFilterStrength = getFilterController().getFilterIntensity(fromIndex);
            if (recordEffectWrapper != null) {
                recordEffectWrapper.filterSwitch(
                        currentFilterName, currentFilterStrength,
                        previousFilterName, previousFilterStrength,
                        1.0f - progress);
            }
        }
    }

    @Override
    public void onBodyCountChange(int bodyCount) {
        // Forwarded only while a callback is set; onDestroy clears it.
        if (beautyBodyCallback != null) {
            beautyBodyCallback.onBodyCountChange(bodyCount);
        }
    }

    @Override
    public void onCallIdle() {
        // Message 23 is sent when the call ends; recording is not resumed here.
        sendMessageWhat(23);
    }

    @Override
    public void onCallActive() {
        // Message 24 goes out first, then any running segment is stopped and saved or dropped.
        sendMessageWhat(24);
        stopRecording();
    }

    /**
     * Null is ignored and dismiss exceptions are printed, so callers can dismiss without checks.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMergingDialog(Context ctx) {
        // The loading dialog ignores taps outside and consumes the back key, so the merge cannot
        // be left from it.
        loadingDialog = DialogUtils.showLoading(getContext(),
                getContext().getResources().getString(R.string.fx_sv_merging));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//强制不允许back
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setLyricEnabled(boolean isShow) {
        // Message 19 shows and 20 hides lyrics in the sub functions.
        lyricShow = isShow;
        sendMessageWhat(lyricShow ? 19 : 20);
    }

    @Override
    public boolean isLyricShow() {
        return lyricShow;
    }

    @Override
    public void openLyricSwitch() {
        // Sends message 21 to the sub functions.
        sendMessageWhat(21);
    }

    @Override
    public void setTimeLimit(SvRecordTimeLimit mRecordTimeLimit) {
        this.timeLimit = mRecordTimeLimit;
        // Without music the end point follows the new maximum length.
        if (!recordSession.hasMusic()) {
            recordSession.setEndMls(getMaxDurationMs());
        }
    }

    @Override
    public SvRecordTimeLimit getTimeLimit() {
        return timeLimit;
    }

    @Override
    public int getMinDurationMs() {
        // Multi-show uses its own limit as the minimum; otherwise the time limit's minimum or 5000
        // ms.
        if (recordSession.isMultiShowMode()) {
            return (int) recordSession.getMultiShowRecordLimit();
        }
        return timeLimit != null ? timeLimit.getMinMs() : 5000;
    }

    @Override
    public int getMaxDurationMs() {
        // Maximum length from the current limit, or 15000 ms when none is set.
        return timeLimit != null ? timeLimit.getMaxMs() : 15000;
    }

    @Override
    public List<SvRecordTimeLimit> getTimeLimits() {
        // Built once from two resource arrays paired by index; the shorter array decides the
        // count, so 3 minimums and 4 maximums give 3 limits.
        if (timeLimits == null || timeLimits.isEmpty()) {
            Context ctx = getContext();
            int mins[] = ctx.getResources().getIntArray(R.array.fx_record_min_limit);
            int maxs[] = ctx.getResources().getIntArray(R.array.fx_record_max_limit);
            int length = Math.min(mins.length, maxs.length);
            timeLimits = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                timeLimits.add(new SvRecordTimeLimit(mins[i], maxs[i]));
            }
        }
        return timeLimits;
    }

    @Override
    public int getLimitIndex() {
        return limitIndex;
    }

    @Override
    public void setLimitIndex(int limitIndex) {
        // Stores the index in the session and saves the current timeLimit object; the limit itself
        // is not looked up from the index here.
        this.limitIndex = limitIndex;
        saveTimeLimit();
    }

    public void saveTimeLimit() {
        recordSession.setRecordLimitIndex(limitIndex);
        SharedPreferencesUtil.put(getContext(), "CURRENT_SV_RECORD_TIME_LIMIT", JsonUtils.toJson(timeLimit));
    }

    /**
     * Reads lyric and accompaniment defaults and picks the length limit. The limit index comes
     * from the cached session index, the session's index when time is already recorded, or the
     * stored duration type; the chosen entry of getTimeLimits becomes timeLimit.
     */
    public void loadSettings() {
        //time config
        timeLimit = JsonUtils.fromJson((String) SharedPreferencesUtil.get(getContext(),
                "CURRENT_SV_RECORD_TIME_LIMIT", ""), SvRecordTimeLimit.class);
        accompanyLrcDefault = DKConfigHelper.getInt("sv_accompany_default_lrc_state", 1) == 1;
        noAccompanyLrcDefault = DKConfigHelper.getInt("sv_no_accompany_default_lrc_state", 0) == 1;
        vodModeState = DKConfigHelper.getInt("shortvideo_vod_mode_state", 0) == 1;
        // Drafts keep their own accompaniment choice; new sessions take the saved choice,
        // defaulting to the remote vod mode setting.
        if (!SessionManager.getInstance().isFromDraft()) {
            recordSession.setOpenAccompany((Boolean) SharedPreferencesUtil.get(getContext(),
                    "CURRENT_SV_RECORD_ACCOMPANY_STATUS",
                    vodModeState));
        }
        // With the accompaniment on, the saved lyric choice is used; otherwise the remote default.
        if (recordSession.isOpenAccompany()) {
            lyricShow = (Boolean) SharedPreferencesUtil.get(getContext(),
                    "SAVE_ACCOMPANY_LYRIC_SHOW_STATUS",
                    accompanyLrcDefault);
        } else {
            lyricShow = noAccompanyLrcDefault;
        }
        //limit
        int type = RecordController.getInstance().getInt("durationType", 0);
        // The stored type is shifted down by one and anything outside 0 to 2 becomes 0: stored 3
        // gives 2, stored 0 gives 0.
        type--;
        if (type < 0 || type > 2) {
            type = 0;
        }
        // A cached limit uses the session's index, falling back to the type when negative.
        if (RecordController.getInstance().useCachedLimit()) {
            limitIndex = recordSession.getRecordLimitIndex();
            Logger.debug(logTag, "limit cache index: " + limitIndex);
            if (limitIndex < 0) {
                limitIndex = type;
            }
            limitEnabled = false;
        } else if (recordSession.getRecordedDuration() > 0) {
            Logger.debug(logTag, "limit record");
            limitIndex = recordSession.getRecordLimitIndex();
            Logger.debug(logTag, "limit record index: " + limitIndex);
            if (limitIndex < 0) {
                limitIndex = type;
            }
            limitEnabled = true;
        } else {
            limitIndex = type;
            limitEnabled = false;
        }
        timeLimit = getTimeLimits().get(limitIndex);
        // Multi-show never reports a length limit.
        if (recordSession.isMultiShowMode()) {
            limitEnabled = false;
        }
        // Without music the end point is the maximum length.
        if (!recordSession.hasMusic()) {
            recordSession.setEndMls(getMaxDurationMs());
        }
    }

    @Override
    public boolean isLengthLimited() {
        return limitEnabled;
    }

    @Override
    public long getPlayDurationMs() {
        return playDurationMs;
    }

    @Override
    public long getElapsedTime() {
        // Play position of the record manager, or 0 after onDestroy released it.
        if (recordManager != null) {
            return recordManager.getPlayPositionMs();
        } else {
            return 0L;
        }
    }

    @Override
    public boolean hasDJSource() {
        return recordSession != null
                && recordSession.getDJEntity() != null
                && recordSession.getDJEntity().hasDJSource();
    }

    @Override
    public boolean canUseDjAudio(boolean checkDj) {
        // With no session, disabling succeeds and enabling fails.
        if (recordSession == null) {
            return !checkDj;
        }
        // A session with a DJ source allows both; otherwise DJ audio is switched off in the
        // session and only a request to disable succeeds.
        if (recordSession.getDJEntity() != null && this.hasDJSource()) {
            return true;
        }
        recordSession.setAddDJAudio(false);
        return !checkDj;
    }

    @Override
    public boolean setAccompanyMode(boolean isOrgAccompanyMode) {
        // Needs both music and an accompaniment track; otherwise nothing changes and false is
        // returned.
        if (recordSession == null || !recordSession.hasMusic() || !recordSession.hasAccompany()) {
            return false;
        }
        boolean isAddDJAudio = recordSession.isAddDJAudio();
        recordSession.setOpenAccompany(isOrgAccompanyMode);
        // Lyric visibility resets to the default for the new mode and the choice is saved for
        // later sessions.
        setLyricEnabled(isOrgAccompanyMode ? accompanyLrcDefault : noAccompanyLrcDefault);
        SharedPreferencesUtil.put(getContext(), "CURRENT_SV_RECORD_ACCOMPANY_STATUS", Boolean.valueOf(isOrgAccompanyMode));
        recordSession.isOrgAccompanyMode = isOrgAccompanyMode;
        // Switching modes turns DJ audio off and sends message 18 when it was on.
        if (isAddDJAudio) {
            recordSession.setAddDJAudio(false);
            sendMessageWhat(18);
        }
        // The preview starts or stops to match, but only before the first segment, because
        // startAccompanyPlayback checks for segments.
        if (isOrgAccompanyMode) {
            startAccompanyPlayback();
        } else {
            stopAccompanyPlayback();
        }
        return true;
    }

    @Override
    public void sendMessageWhat(int what) {
        sendMessage(what, 0, 0);
    }

    public void sendMessage(int what, int arg1, int arg2) {
        // Messages are built fresh and delivered synchronously, not through a Handler.
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        dispatchMessage(message);
    }

    public void dispatchMessage(Message message) {
        // Every registered sub function gets each message, in the map's iteration order.
        if (subFuncs != null && message != null) {
            for (Map.Entry<Integer, ISubFunc> entrySet : subFuncs.entrySet()) {
                if (entrySet == null) {
                    continue;
                }
                entrySet.getValue().handleMessage(message);
            }
        }
    }

    @Override
    public void setRecordSession(RecordSession recordSession) {
        this.recordSession = recordSession;
    }

    @Override
    public void setMaterialParam(SenseArMaterialRender.SenseArParamType type, float value) {
        if (recordEffectWrapper != null) {
            recordEffectWrapper.setEffectParams(type, value);
        }
    }

    @Override
    public void setBeautyParam(int type, float value) {
        if (recordEffectWrapper != null) {
            recordEffectWrapper.setBeautyParam(type, value);
        }
    }

    @Override
    public void setBeautyBodyCallback(STBeautyBodyCallback callback) {
        beautyBodyCallback = callback;
    }

    @Override
    public void setSubFunc(ISubFunc subFunc) {
        // Registers the sub function and selects its type without calling showControls.
        addSubFunc(subFunc);
        if (subFunc != null) {
            selectedFuncId = subFunc.getFuncType();
        }
    }

    @Override
    public void setSession(RecordSession session) {
        this.recordSession = session;
    }

    /**
     * The sub functions call this to end the running segment (long press released, paused,
     * leaving the mode).
     */
    @Override
    public void endRunningSegment() {
        stopRecording();
    }

    @Override
    public void startPreview() {
        if (recordCameraWrapper != null) {
            recordCameraWrapper.startPreview();
        }
    }

    /** Recorded share of the maximum length, 0..1. */
    @Override
    public float getRecordProgress() {
        int max = getMaxDurationMs();
        if (recordSession == null || max <= 0) {
            return 0f;
        }
        // Capped at 1: 7500 ms recorded of 15000 gives 0.5.
        return Math.min(1f, recordSession.getRecordedDuration() / (float) max);
    }

    @Override
    public void pauseRecording(boolean bySystem) {
        stopRecording();
    }

    /** Whether the preview surface is rendering. */
    @Override
    public boolean isPreviewing() {
        return glRendering;
    }

    @Override
    public void bindPreview(GLSurfaceView preview) {
        setSurfaceView(preview);
    }

    @Override
    public void unbindPreview(GLSurfaceView preview) {
        // Only the bound view is unbound; it is paused if it was rendering and the field is
        // cleared.
        if (preview != null && preview == glSurfaceView) {
            if (glRendering) {
                preview.onPause();
                glRendering = false;
            }
            glSurfaceView = null;
        }
    }

    /**
     * Its callers ask whether a segment is being recorded (lyric sync, switch refusals).
     */
    @Override
    public boolean isRecordingInProgress() {
        return isRecording();
    }

    /** Whether the accompaniment track is used, which picks the lyric file. */
    @Override
    public boolean isAccompanyMode() {
        return isMusicAccompanyMode();
    }

    @Override
    public void setVoiceChange(int type, float pitch) {
        voiceType = type;
        voicePitch = pitch;
    }

    @Override
    public void updateVoiceChange(int type, float pitch) {
        // Calls setVoiceChange only when the type or pitch differ.
        if (voiceType != type || voicePitch != pitch) {
            setVoiceChange(type, pitch);
        }
    }

    @Override
    public void setRecordType(int type) {
        recordType = type;
    }

    @Override
    public boolean setTorch(boolean on) {
        // Without an open camera nothing changes and false is returned.
        android.hardware.Camera camera = recordCameraWrapper != null ? recordCameraWrapper.getCamera() : null;
        if (camera == null) {
            return false;
        }
        try {
            android.hardware.Camera.Parameters params = camera.getParameters();
            params.setFlashMode(on ? android.hardware.Camera.Parameters.FLASH_MODE_TORCH
                    : android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Mutes or unmutes the music player; false when there is none. */
    @Override
    public boolean setAudioEnabled(boolean enable) {
        if (audioPlayer == null) {
            return false;
        }
        // Volume 0 mutes and 1 restores both channels.
        float volume = enable ? 1f : 0f;
        audioPlayer.setVolume(volume, volume);
        return true;
    }

    /** progress 0..100 of the camera's zoom range. */
    @Override
    public void setZoom(int progress) {
        // The progress is clamped before scaling: 150 gives factor 1.0, -5 gives 0.
        setCameraZoom(100, Math.max(0, Math.min(100, progress)) / 100f);
    }

    @Override
    public void setFocusPoint(PointF point) {
        setCameraFocus(point);
    }

    @Override
    public void setPreviewType(int type) {
        previewType = type;
    }

    @Override
    public void setBeautyOn(boolean on) {
        if (recordEffectWrapper == null) {
            return;
        }
        if (on) {
            recordEffectWrapper.createBeautyRender(true);
        } else {
            recordEffectWrapper.releaseBeautyRender();
        }
    }

    /** Switches to the given sub function unless it is already selected (see getSubFuncType). */
    @Override
    public void setSubFuncType(int type) {
        // Unregistered types are ignored, so switchSubFunc never gets a missing key from here.
        if (type != getSubFuncType() && subFuncs.containsKey(type)) {
            switchSubFunc(type);
        }
    }

    /** progress 0..100 of the smoothing level. */
    @Override
    public void setBeautyLevel(int progress) {
        // Same clamp as setZoom: 40 sets the smoothing strength to 0.4.
        setMaterialParam(SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_SMOOTH_STRENGTH,
                Math.max(0, Math.min(100, progress)) / 100f);
    }

    /** Starts a segment after a countdown of the given length; ticks go out as message 27. */
    @Override
    public void startCountDown(int durationMs) {
        beginRecord(durationMs);
    }

    /** Turns the DJ sound on or off; false when the session cannot use it. */
    @Override
    public boolean setDJAudioEnabled(boolean enabled) {
        // canUseDjAudio decides whether the request is allowed and may itself clear the session
        // flag.
        if (!canUseDjAudio(enabled)) {
            return false;
        }
        if (recordSession != null) {
            recordSession.setAddDJAudio(enabled);
        }
        return true;
    }

    /**
     * Installed for each segment by addRecorderListener and removed in stopRecording.
     */
    private MVController.OnStartRecordListener startRecordListener = new MVController.OnStartRecordListener() {
        @Override
        public void onStartRecord(MVController mvController) {
            Logger.debug(logTag, SystemClock.elapsedRealtime() + ". start record. speed : " + playSpeed);
            // From here on, progress ticks move the segment end and send message 25; message 26
            // announces the start.
            segmentStarted = true;
            sendMessageWhat(26);
        }

        @Override
        public void onPrepareRecord(MVController mvController) {
            // Ends the starting state, so stopRecording now stops directly instead of retrying.
            recordState = 1;
            recordManager.setPlaySpeed(playSpeed);
            recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged() ? 1 : 0);
            // Refreshes the duration used by canRecordMore.
            playDurationMs = recordManager.getPlayDurationMs();
        }
    };

    /**
     * Starts the preview once; the flag is set even when nothing was started.
     */
    private void ensureAccompanyStarted() {
        if (!accompanyInitialized) {
            startAccompanyPlayback();
        }
        accompanyInitialized = true;
    }

    private AudioEntity accompanyEntity = null;
    private boolean accompanyStarted = false;

    /**
     * Plays the session music as a preview through the shared audio player, only in accompany mode
     * and only before the first segment. Position updates feed the lyric helper through
     * updateMusicPosition.
     */
    private void startAccompanyPlayback() {
        if (!isMusicAccompanyMode()) {
            return;
        }
        if (!getSession().getFileSegments().isEmpty()) {
            return;
        }
        // The entity is built from the session once and reused, so later calls play the same music
        // range.
        if (accompanyEntity == null) {
            accompanyEntity = new AudioEntity();
            accompanyEntity.path = getSession().getAudioPath();
            accompanyEntity.start = (int) getSession().getStartMls();
            accompanyEntity.end = (int) getSession().getEndMls();
            accompanyEntity.audio_id = getSession().getAudioId();
            accompanyEntity.audio_name = getSession().getAudioName();
            accompanyEntity.cover = getSession().getAudioCover();
            accompanyEntity.author_name = getSession().getAudioAuthor();
            accompanyEntity.hash = getSession().getAudioHash();
            accompanyEntity.is_user_audio = 1;
        }
        accompanyStarted = true;
        AudioPlayer.getInstance().setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long position) {
                updateMusicPosition(position);
            }
        });
        AudioPlayer.getInstance().play(accompanyEntity, false);
    }

    private void stopAccompanyPlayback() {
        // Only a preview started here is stopped, so unrelated playback in the shared player is
        // left alone.
        if (!accompanyStarted || accompanyEntity == null) {
            return;
        }
        accompanyStarted = false;
        AudioPlayer.getInstance().stop();
    }

    public boolean isMusicAccompanyMode() {
        // Music present and the session in accompany mode.
        return getSession() != null && getSession().hasMusic() && getSession().isAccompanyMode();
    }

    @Override
    public boolean isAccompanyReady() {
        // True before the first segment when the preview has either never been initialised or is
        // playing; false once it was started and then stopped.
        return isMusicAccompanyMode() && getSession().getFileSegments().isEmpty()
                && (!accompanyInitialized && !accompanyStarted || accompanyStarted);
    }

    private void resetAudioState() {
        // Refreshes the lyric helper registered under key 7, if it is one.
        if (subFuncs != null && subFuncs.get(7) != null && subFuncs.get(7) instanceof SongLyricHelper) {
            ((SongLyricHelper) subFuncs.get(7)).refreshLyric();
        }
    }

    /**
     * Called by the audio player's progress listener; the position is stored and the update posted
     * to the main thread.
     */
    private void updateMusicPosition(long position) {
        if (mainHandler != null) {
            musicPositionMs = position;
            mainHandler.post(updateMusicRunnable);
        }
    }

    /**
     * A single reused runnable reads the latest position when it runs, adding the session's
     * preview adjustment before updating lyric progress.
     */
    private Runnable updateMusicRunnable = new Runnable() {
        @Override
        public void run() {
            if (subFuncs != null && subFuncs.get(7) != null && subFuncs.get(7) instanceof SongLyricHelper) {
                ((SongLyricHelper) subFuncs.get(7)).realUpdateLyricProgress(false, musicPositionMs + getSession().getPreViewAdjust());
            }
        }
    };

    private void showMessage(String message) {
        // A shown message dialog is replaced; the new one cannot be cancelled and either button
        // closes it.
        if (messageDialog != null && messageDialog.isShowing()) {
            dismissDialog(messageDialog);
            messageDialog = null;
        }
        messageDialog = DialogUtils.showTwoButtonDialog(getContext(), null, message,
                "确定", new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dismissDialog(messageDialog);
                        messageDialog = null;
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dismissDialog(messageDialog);
                        messageDialog = null;
                    }
                });
        messageDialog.setCancelable(false);
    }

}
