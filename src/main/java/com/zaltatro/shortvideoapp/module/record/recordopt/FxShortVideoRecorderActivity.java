/*
 * Hosts the short-video recording screen and gates entry to it. Every static start overload
 * reaches b, which waits for the SenseAr resources and checks recording permissions before c
 * builds the launch intent; startWithFrom takes a shorter path that needs the resources to be
 * loaded already. onCreate finishes at once on a pending pre-upload flag, a missing SenseAr setup
 * or missing storage permission. Otherwise it wires the view delegate and presenter, and the
 * recorder starts in onActivityReady. Back presses, activity results and two event bus events are
 * passed on to these objects or end the screen.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.example.notch.NotchUtils;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.fanxing.shortvideo.info.EditCloseEvent;
import com.zaltatro.fanxing.shortvideo.song.player.TopicInfoHolder;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.preupload.event.PreUploadFinishEvent;
import com.zaltatro.shortvideoapp.module.preupload.state.PreUploadState;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.SvRecordMainViewDelegate;
import com.zaltatro.shortvideoapp.module.record.recordopt.presenter.SvRecordPresenter;

import de.greenrobot.event.EventBus;

public class FxShortVideoRecorderActivity extends BaseActivity {

    private View contentView;
    /**
     * Both stay null until onCreate gets past its early exits, so every later callback checks them
     * before use.
     */
    private SvRecordMainViewDelegate recordPresenter;
    private SvRecordPresenter recordController;

    public static void start(Context context, VideoTopicExtraInfoEntity topic) {
        start(context, topic, null);
    }


    /**
     * Runs the launch flow: if checkSenseArLoaded returns true, the permission check below runs at
     * once. Otherwise the listener runs the same check on loadSucceed, and loadFailed or progress
     * updates launch nothing.
     */
    private static void b(final Context context, final VideoTopicExtraInfoEntity topic, final AudioEntity audioEntity, final SVMultiShowData multiShowData) {
        if (ShortVideoPermissionHelper.checkSenseArLoaded(context, new SenseArManager.OnSenseArLoadingListener() {

            @Override
            public void onLoading(int progress, String modelName) {

            }

            @Override
            public void loadSucceed() {
                // The preference only records that the permission flow completed once; while it is
                // unset the helper's check runs, and its callback stores true and launches.
                if (!(boolean) SharedPreferencesUtil.get(context, "has_record_permission_2", false)) {
                    ShortVideoPermissionHelper.checkRecordPermissions(context, new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferencesUtil.put(context, "has_record_permission_2", true);
                            c(context, topic, audioEntity, multiShowData);
                        }
                    });
                } else {
                    String[] permissions = {
                            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    boolean hasAllPermission = true;
                    for (String permission : permissions) {
                        // Below API 23 the runtime checks are skipped, so hasAllPermission stays
                        // true and the launch goes ahead.
                        if (Build.VERSION.SDK_INT >= 23) {
                            hasAllPermission = hasAllPermission & (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                        }
                    }
                    if (hasAllPermission) {
                        c(context, topic, audioEntity, multiShowData);
                    } else {
                        // A permission was revoked after the flag was stored, so the flag is
                        // cleared and set again only when the helper's callback runs.
                        SharedPreferencesUtil.put(context, "has_record_permission_2", false);
                        ShortVideoPermissionHelper.checkRecordPermissions(context, new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferencesUtil.put(context, "has_record_permission_2", true);
                                c(context, topic, audioEntity, multiShowData);
                            }
                        });
                    }
                }
            }

            @Override
            public void loadFailed() {

            }
        })) {
            // Same decision as in loadSucceed, taken here when checkSenseArLoaded returned true.
            if (!(boolean) SharedPreferencesUtil.get(context, "has_record_permission_2", false)) {
                ShortVideoPermissionHelper.checkRecordPermissions(context, new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferencesUtil.put(context, "has_record_permission_2", true);
                        c(context, topic, audioEntity, multiShowData);
                    }
                });
            } else {
                String[] permissions = {
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                };
                boolean hasAllPermission = true;
                for (String permission : permissions) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        hasAllPermission = hasAllPermission & (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                    }
                }
                if (hasAllPermission) {
                    c(context, topic, audioEntity, multiShowData);
                } else {
                    SharedPreferencesUtil.put(context, "has_record_permission_2", false);
                    ShortVideoPermissionHelper.checkRecordPermissions(context, new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferencesUtil.put(context, "has_record_permission_2", true);
                            c(context, topic, audioEntity, multiShowData);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the launch, posting EditCloseEvent first; this class handles that event by saving the
     * current draft and finishing. The topic is stored in TopicInfoHolder even when it is null,
     * while each extra is added only when it is non-null.
     */
    private static void c(Context context, VideoTopicExtraInfoEntity topic, AudioEntity audioEntity, SVMultiShowData multiShowData) {
        EventBus.getDefault().post(new EditCloseEvent());
        TopicInfoHolder.getInstance().setTopicInfo(topic);
        Intent intent = new Intent(context, FxShortVideoRecorderActivity.class);
        if (topic != null) {
            intent.putExtra("key_topic", topic);
        }
        if (null != audioEntity) {
            intent.putExtra("key_video_audio_info", audioEntity);
        }
        if (null != multiShowData) {
            intent.putExtra("multi_show_data", multiShowData);
        }
        // With CLEAR_TOP, an instance of this activity already in the task has the activities
        // above it removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void start(final Context context, final VideoTopicExtraInfoEntity topic, final AudioEntity audioEntity, final SVMultiShowData multiShowData) {
        b(context, topic, audioEntity, multiShowData);
    }

    public static void startWithFrom(final Context context, final int from, final VideoTopicExtraInfoEntity topic, final AudioEntity audioEntity, final SVMultiShowData multiShowData) {
        // With a null listener nothing resumes after a later load, so this path goes on only when
        // checkSenseArLoaded returns true.
        SenseArManager.OnSenseArLoadingListener onSenseArLoadingListener = null;
        if (ShortVideoPermissionHelper.checkSenseArLoaded(context, onSenseArLoadingListener)) {
            // Unlike b, this asks the helper every time, ignores the stored permission flag and
            // never writes it.
            ShortVideoPermissionHelper.checkRecordPermissions(context, new Runnable() {
                @Override
                public void run() {
                    c(context, topic, audioEntity, multiShowData);

                    // A from value of 7 logs a fixed event; any other value is logged as the
                    // event's argument.
                    if (from == 7) {
                        StatisticsReporter.onEvent("dk_audio_tab_record_direct_success");
                    } else {
                        StatisticsReporter.onEvent("dk_audio_tab_music_record_enter", "" + from);
                    }
                }
            });
        }
    }

    public static void start(Context context, VideoTopicExtraInfoEntity topic, AudioEntity audioEntity) {
        start(context, topic, audioEntity, null);
    }

    public static void start(Context context, AudioEntity audioEntity) {
        start(context, null, audioEntity);
    }

    @Override
    protected void onDestroy() {
        // Resets the shared static launching flag on every destroy, including the early finishes
        // from onCreate.
        SessionManager.isLaunching = false;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is consumed here: it is reset to false after finish, so only one launch is
        // dropped per request.
        if (PreUploadState.needFinishRecorder) {
            finish();
            PreUploadState.needFinishRecorder = false;
            return;
        }
        // 1.需要保证sensearApp是否启动
        if (AppContext.getActivityCount() <= 1 && !SenseArManager.getInstance().isAccessable()) {
            SvRecordManager.launchSplashActivity(this);
            finish();
            return;
        }
        // Without storage permission the screen ends silently, before any layout or recorder
        // setup.
        if (!ShortVideoPermissionHelper.hasStoragePermissions(this)) {
            finish();
            return;
        }

        // Keeps the display on during recording; translucent navigation needs API 19.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        NotchUtils.setupNotch(this);

        setContentView(R.layout.sv_record_activity_opt);
        // The notch adjustment needs the root view, so it has to follow setContentView.
        contentView = findViewById(R.id.fx_sv_recorder_root_layout);
        adjustForNotch(contentView);

        // The delegate is registered with the activity before the presenter is built on it; the
        // presenter also receives the saved state.
        recordPresenter = new SvRecordMainViewDelegate(this);
        addDelegate(recordPresenter);
        recordController = new SvRecordPresenter(recordPresenter, savedInstanceState);

        // Upload state is prepared and the uploader reset on every entry that gets this far.
        UploadManager.getInstance().onEnterRecord();
        UploadManager.getInstance().prepare();
        UploadManager.getInstance().uploader.reset();
    }

    @Override
    protected void onActivityReady() {
        // Null when onCreate exited early, so no recorder is created in that case.
        if (recordController != null) {
            recordController.initRecorder();
        }
    }


    @Override
    public void onBackPressed() {
        Logger.debug("FxShortVideoRecorderActivity", "onBackPressed");
        // super.onBackPressed is never called, so leaving on back depends entirely on the
        // delegate.
        if (recordPresenter != null) {
            recordPresenter.onBackPressed();
        }
    }

    @Override
    protected void initSliding() {
        super.initSliding();
        // Turns sliding off after the base setup has run.
        setSlidingEnabled(false);
    }

    @Override
    public View getContentView() {
        // Null until onCreate reaches setContentView.
        return contentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (recordController != null) {
            recordController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void adjustForNotch(View contentView) {
        if (NotchUtils.hasNotch(this)) {
            final View finalContentView = contentView;
            // Posted so the change runs after the view is laid out; the status bar placeholder is
            // then resized to the notch height.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (finalContentView != null) {
                        int notchHeight = NotchUtils.getNotchHeight(getActivity());
                        View vStatus = finalContentView.findViewById(R.id.sv_status_bar);
                        ViewGroup.LayoutParams params = vStatus.getLayoutParams();
                        params.height = notchHeight;
                        vStatus.setLayoutParams(params);
                    }
                }
            });
        }
    }


    /**
     * c posts this event before a new launch; this handler saves the current draft and closes the
     * screen.
     */
    public void onEventMainThread(EditCloseEvent event) {
        SessionManager.getInstance().saveCurrentDraft();
        finish();
    }

    /**
     * Closes the recorder when the pre-upload reports that it has finished.
     */
    public void onEventMainThread(PreUploadFinishEvent event) {
        finish();
    }

}
