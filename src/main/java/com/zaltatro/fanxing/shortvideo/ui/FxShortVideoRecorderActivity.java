/*
 * Launches and hosts the short-video recorder screen. The static start methods wait for the
 * SenseAr effects library to be loaded and the record permissions to be granted, and then start
 * the recorder with the topic, audio and multi-show extras. onCreate checks several guards, then
 * builds a RecordSession from saved state or from the intent. It wraps the session in a
 * VideoRecorderControllerImpl and attaches feature sub-functions, each bound to the shared root
 * view. The lifecycle callbacks, the back key and onSaveInstanceState then forward to that
 * controller, and the controller owns the session from then on.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.ISubFunc;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.controller.impl.BeautyController;
import com.zaltatro.fanxing.shortvideo.controller.impl.BeautySubFuncImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.NormalModeSubFuncImpl;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.SenseArSubFunction;
import com.zaltatro.fanxing.shortvideo.controller.impl.SongLyricHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.VideoRecorderControllerImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowSubFuncImpl;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.info.EditCloseEvent;
import com.zaltatro.fanxing.shortvideo.song.player.TopicInfoHolder;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.event.RecordLaunchEvent;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicSubFuncImpl;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.preupload.event.PreUploadFinishEvent;
import com.zaltatro.shortvideoapp.module.preupload.state.PreUploadState;

import de.greenrobot.event.EventBus;

/**
 * 短视频录制
 */
public class FxShortVideoRecorderActivity extends BaseActivity {

    /**
     * Stays null whenever onCreate finishes early, which is why every lifecycle forwarder below
     * checks it first.
     */
    private ShortVideoRecorder controller;

    public static void start(final Context context, final VideoTopicExtraInfoEntity topicInfoEntity) {
        start(context, topicInfoEntity, null);
    }

    /**
     * If checkSenseArLoaded returns true, the permission check runs straight away; otherwise it
     * runs later from loadSucceed. Either way, a false result from checkRecordPermissions posts
     * RecordLaunchEvent(false), and a failed load posts nothing.
     */
    private static void checkPermissionsAndStart(final Context context, final Runnable launchTask) {
        if (ShortVideoPermissionHelper.checkSenseArLoaded(context, new SenseArManager.OnSenseArLoadingListener() {
            @Override
            public void onLoading(int percent, String version) {

            }

            @Override
            public void loadFailed() {

            }

            @Override
            public void loadSucceed() {
                if (!ShortVideoPermissionHelper.checkRecordPermissions(context, launchTask)) {
                    EventBus.getDefault().post(new RecordLaunchEvent(false));
                }
            }
        })) {
            if (!ShortVideoPermissionHelper.checkRecordPermissions(context, launchTask)) {
                EventBus.getDefault().post(new RecordLaunchEvent(false));
            }
        }
    }

    private static void checkPermissionsAndStart(final Context context, final VideoTopicExtraInfoEntity topicInfoEntity,
                                                 final AudioEntity audioEntity, final SVMultiShowData multiShowData) {
        checkPermissionsAndStart(context, new Runnable() {
            @Override
            public void run() {
                launchRecorder(context, topicInfoEntity, audioEntity, multiShowData);
            }
        });
    }

    /**
     * Posts EditCloseEvent first. This class handles that event by saving the current draft and
     * finishing. The recorder is then started with whichever extras are non-null.
     */
    private static void launchRecorder(Context context, VideoTopicExtraInfoEntity topicInfoEntity, AudioEntity audio, SVMultiShowData multiShowData) {
        EventBus.getDefault().post(new EditCloseEvent());
        // When the caller passes no topic, the one currently held by TopicInfoHolder is used
        // instead, and the key_topic extra is left out only if both are null.
        VideoTopicExtraInfoEntity topic = topicInfoEntity;
        if (topic == null) {
            topic = TopicInfoHolder.getInstance().getTopicInfo();
        }
        // The target is the recordopt FxShortVideoRecorderActivity, which has the same simple name
        // but lives in another package.
        Intent intent = new Intent(context, com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity.class);
        if (topic != null) {
            intent.putExtra("key_topic", topic);
        }
        if (audio != null) {
            intent.putExtra("key_video_audio_info", audio);
        }
        if (multiShowData != null) {
            intent.putExtra("multi_show_data", multiShowData);
        }
        // CLEAR_TOP makes Android remove any activities above an existing instance of the target
        // in the task, rather than stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 启动短视频录制activity
     */
    public static void start(final Context context, final VideoTopicExtraInfoEntity topicInfoEntity, final AudioEntity audioEntity, final SVMultiShowData multiShowData) {
        //检查权限
        checkPermissionsAndStart(context, topicInfoEntity, audioEntity, multiShowData);
    }

    /**
     * 启动短视频录制activity
     */
    public static void startWithFrom(final Context context, final int from, final VideoTopicExtraInfoEntity topicInfoEntity, final AudioEntity audioEntity, final SVMultiShowData multiShowData) {
        //检查权限
        final Runnable launchTask = new Runnable() {
            // The statistics event is sent only after launchRecorder has been called. A from value
            // of 7 reports a direct-record success, and any other value reports the music-record
            // entry with from passed as a string, for example "3".
            @Override
            public void run() {
                launchRecorder(context, topicInfoEntity, audioEntity, multiShowData);
                if (from == 7) {
                    StatisticsReporter.onEvent("dk_audio_tab_record_direct_success");
                } else {
                    StatisticsReporter.onEvent("dk_audio_tab_music_record_enter", from + "");
                }
            }
        };
        checkPermissionsAndStart(context, launchTask);
    }

    /**
     * 启动短视频录制activity
     */
    public static void start(final Context context, VideoTopicExtraInfoEntity topicInfoEntity, AudioEntity audioEntity) {
        start(context, topicInfoEntity, audioEntity, null);
    }

    /**
     * 启动短视频录制activity
     */
    public static void start(final Context context, AudioEntity audioEntity) {
        start(context, null, audioEntity);
    }


    /**
     * Swipe-to-close is turned off so that swipes on the recorder are not taken as closing the
     * screen.
     */
    @Override
    protected void initSliding() {
        super.initSliding();
        setSlidingEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("FxShortVideoRecorderActivity", "onCreate");
        // The flag is reset after finish() so that it cancels exactly one recorder creation, and
        // the next launch proceeds normally.
        if (PreUploadState.needFinishRecorder) {
            finish();
            PreUploadState.needFinishRecorder = false;
            return;
        }
        // When this is the only activity and SenseAr is not accessible, the splash activity is
        // shown instead of the recorder.
        if (AppContext.getActivityCount() <= 1) {
            if (!SenseArManager.getInstance().isAccessable()) {
                SvRecordManager.launchSplashActivity(this);
                finish();
                return;
            }
        }

        // Permissions are checked again here because the screen can be reached without going
        // through the static start methods, for example after process recreation.
        if (!ShortVideoPermissionHelper.hasRequiredPermissions(this)) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fx_sv_videorecorder_activity);

        View rootView = findViewById(R.id.fx_sv_recorder_root_layout);
        initStatusBar(rootView);

        // A null session ends the screen before the controller exists, so controller stays null.
        RecordSession session = restoreSession(savedInstanceState);
        if (session == null) {
            finish();
            return;
        }
        controller = new VideoRecorderControllerImpl(this, session);

        //基础录制逻辑
        BaseController norSubFunc = new NormalModeSubFuncImpl(controller);
        norSubFunc.initViews(rootView);

        BaseController beautyController = new BeautyController(controller);
        beautyController.initViews(rootView);
        BaseController beautySubFunc = new BeautySubFuncImpl(controller);
        beautySubFunc.initViews(rootView);

        BaseController senseArController = new SenseArSubFunction(controller);
        senseArController.initViews(rootView);

        if (session != null) {
            //剪歌
            BaseController cutMusic = new CutMusicSubFuncImpl(this, controller);
            cutMusic.initViews(rootView);
            controller.addSubFunc(cutMusic);
        }

        controller.addSubFunc(norSubFunc);
        controller.addSubFunc(beautyController);
        controller.addSubFunc(beautySubFunc);
        controller.addSubFunc(senseArController);
        // Multi-show mode gets its own sub-function, and every other session gets the song and
        // lyric helper instead. The two are never both registered.
        if (session != null && session.isMultiShowMode()) {
            BaseController multiShowSubFunc = new MultiShowSubFuncImpl(this, controller);
            multiShowSubFunc.initViews(rootView);
            controller.addSubFunc(multiShowSubFunc);
        } else {
            //音频
            BaseController audioPreviewSubFunc = new SongLyricHelper(controller);
            audioPreviewSubFunc.initViews(rootView);
            controller.addSubFunc(audioPreviewSubFunc);
        }

        // Called only after every sub-function has been added, so that the controller's creation
        // step can include them all.
        controller.onCreate();
        // The segment view is shown when the session has a high point or already holds file
        // segments, for example a resumed draft that has recorded clips.
        if (session != null && (session.hasHighPoint() || (session.getFileSegments() != null && !session.getFileSegments().isEmpty()))) {
            controller.setSegmentViewVisibility(View.VISIBLE);
        } else {
            controller.setSegmentViewVisibility(View.GONE);
        }

        // The translucent navigation flag exists only from KitKat (API 19) onward, so older
        // devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Sets the placeholder's height to the real status bar height by changing its existing layout
     * params object.
     */
    private void initStatusBar(View rootView) {
        View statusBar = rootView.findViewById(R.id.sv_status_bar);
        int statusHeight = DisplayUtils.getStatusBarHeight(getActivity());
        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
        lp.height = statusHeight;
    }

    /**
     * Saved state takes priority. The parcelled session is pushed into SessionManager so that the
     * singleton and this screen share it.
     */
    private RecordSession restoreSession(Bundle savedInstanceState) {
        Logger.debug("FxShortVideoRecorderActivity", "getIntentData savedInstanceState is null ? " + (savedInstanceState == null));
        if (savedInstanceState != null) {
            RecordSession session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_RECORD");
            SessionManager.getInstance().updateSession(session);
            return session;
        }
        Intent intent = getIntent();
        // The source defaults to 1 when the extra is missing. For source 4 the obtained session is
        // returned as it is, and no intent extras are applied.
        int src = intent.getIntExtra("key_src", 1);
        RecordSession session = SessionManager.getInstance().obtainSession(src);
        if (src == 4) {
            return session;
        }
        AudioEntity bean = intent.getParcelableExtra("key_video_audio_info");
        SVMultiShowData multiShowData = intent.getParcelableExtra("multi_show_data");
        session.setSVMultiShowData(multiShowData);
        if (bean != null) {
            session.setAudioPath(bean.path);
            session.setStartMls(bean.start);
            session.setEndMls(bean.end);
            session.setAudioId(bean.audio_id);
            // The song name is preferred, and the audio name is used only when the song name is
            // empty.
            session.setAudioName(TextUtils.isEmpty(bean.song_name) ? bean.audio_name : bean.song_name);
            session.setAudioCover(bean.cover);
            session.setAudioAuthor(bean.author_name);
            session.setAudioHash(bean.hash);
            session.setAudioChords(bean.chords);
            session.setAudioDbeats(bean.dbeats);
            session.setAudioTonality(bean.tonality);
            session.setUser_audio_id(bean.user_audio_id);
            session.setIs_user_audio(bean.is_user_audio);
            session.setAudioEntity(bean);
            // A new DJ entity is built from the audio's path, beats, chords and tonality. An
            // existing one is instead marked as not initialised, so it sets itself up again for
            // the new audio.
            if (session.getDJEntity() == null) {
                AudioDJEntity audioDJEntity = new AudioDJEntity();
                audioDJEntity.createMusicInfo(bean.path, bean.dbeats, bean.chords, bean.tonality);
                session.setDJEntity(audioDJEntity);
            } else {
                session.getDJEntity().setHasInit(false);
            }
            // Accompaniment data is copied only when there is accompaniment info with a non-empty
            // path.
            if (bean.accompanyInfo != null && !TextUtils.isEmpty(bean.accompanyInfo.path)) {
                session.setAccompanyPath(bean.accompanyInfo.path);
                session.setAccompanyHash(bean.accompanyInfo.getRealHash());
                session.accompanyLyricAdjust = bean.accompanyInfo.lyricAdjustMs;
                session.accompanyLyricPath = bean.accompanyInfo.lyricPath;
            }
            session.setLyricPath(bean.lyricPath);
            session.lyricAdjustMs = bean.lyricAdjustMs;
            session.setAudioFileType(bean.audioFileType);
            session.setPartAudio(bean.is_part);
            session.setReplaceAudio(bean.is_replace);
            session.setAlbumAudioId(bean.albumAudioId);
        } else {
            // Without audio, the recording limit defaults to 15 * 1000 = 15000 ms.
            session.setEndMls(15 * 1000L);   //无音频默认15s
        }
        VideoTopicExtraInfoEntity topicInfo = intent.getParcelableExtra("key_topic");
        // Passed even when the extra is absent, in which case the value is null.
        session.setTopicInfo(topicInfo);
        return session;
    }

    /**
     * EventBus dispatches this on the main thread by method name. A finished pre-upload closes the
     * recorder.
     */
    public void onEventMainThread(PreUploadFinishEvent event) {
        //销毁当前页面
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("FxShortVideoRecorderActivity", "onResume");
        if (controller != null) {
            controller.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("FxShortVideoRecorderActivity", "onStart");
        if (controller != null) {
            controller.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("FxShortVideoRecorderActivity", "onPause");
        if (controller != null) {
            controller.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debug("FxShortVideoRecorderActivity", "onRestart");
        if (controller != null) {
            controller.onRestart();
        }
    }

    /**
     * The session is stored under the same key that restoreSession reads, and before super, so it
     * is in the bundle when saved state is written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug("FxShortVideoRecorderActivity", "onSaveInstanceState");
        if (controller != null) {
            outState.putParcelable("KEY_SAVE_SESSION_RECORD", controller.getSession());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("FxShortVideoRecorderActivity", "onStop");
        if (controller != null) {
            controller.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("FxShortVideoRecorderActivity", "onDestroy");
        if (controller != null) {
            controller.onDestroy();
        }
    }

    /**
     * super is not called, so leaving the screen on back is entirely up to the controller. The
     * back statistic is reported on every press.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("FxShortVideoRecorderActivity", "onBackPressed");
        if (controller != null) {
            controller.onBackPressed();
        }
        StatisticsReporter.onEvent("dk_record_tab_back");
    }

    /**
     * The volume keys change the music stream, show the system volume UI and are consumed by
     * returning true. All other keys go to the base class.
     */
    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                Logger.debug("FxShortVideoRecorderActivity", "KEYCODE_VOLUME_UP");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.debug("FxShortVideoRecorderActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                break;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Saves the session manager's current draft before closing, so the recording survives when a
     * new recorder launch or an edit flow closes this one.
     */
    public void onEventMainThread(EditCloseEvent event) {
        SessionManager.getInstance().saveCurrentDraft();
        finish();
    }
}
