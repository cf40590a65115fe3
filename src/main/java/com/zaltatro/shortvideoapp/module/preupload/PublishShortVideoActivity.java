/*
 * Hosts the preview and edit screen that comes before publishing a recorded video. onCreate
 * finishes early, doing no setup, in three cases: after a cold start when SenseAr is not
 * accessible it launches the splash screen first, and it also stops when storage read permission
 * is missing or no RecordSession can be resolved. The session comes from saved state after
 * recreation, or from SessionManager by the key_src extra. onSaveInstanceState writes the
 * presenter's current session back under the same key. Activity results go to the edit presenter
 * and back presses to the delegates, while the volume keys adjust the music stream.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.notch.NotchUtils;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.info.EditCloseEvent;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.preupload.delegate.PreuploadGuard;
import com.zaltatro.shortvideoapp.module.preupload.contract.SvPreviewEditContract;
import com.zaltatro.shortvideoapp.module.preupload.presenter.SvPreviewEditPresenter;

/**
 * Description:
 * 发布视频
 */
public class PublishShortVideoActivity extends BaseActivity {

    /**
     * Opens the screen with no extras, so the session source falls back to the default key_src of
     * 4.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PublishShortVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * The bundle's extras, such as key_src, are read in resolveRecordSession.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PublishShortVideoActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private SvPreviewEditContract.Presenter previewEditPresenter;
    private PreuploadGuard publishPresenter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even after onCreate finished early, so the launching flag is always cleared.
        SessionManager.isLaunching = false;
    }

    private View contentView;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // A cold start here means at most one activity is counted; in that case, with SenseAr not
        // accessible, the splash screen is launched instead.
        if (AppContext.getActivityCount() <= 1 && !SenseArManager.getInstance().isAccessable()) {
            SvRecordManager.launchSplashActivity(this);
            finish();
            return;
        }
        //如果没有存储权限，此处关闭
        if(!PermissionManager.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE) ){
            finish();
            return;
        }
        //设备保持亮屏状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without a session there is nothing to edit, so the screen closes before any layout is
        // set.
        RecordSession session = resolveRecordSession(arg0);
        if(session == null){
            finish();
            return;
        }
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        NotchUtils.setupNotch(this);
        setContentView(R.layout.fx_sv_publish_activity);
        // This view is what getContentView returns and what receives the notch padding.
        contentView = findView(R.id.fx_sv_publish_root);
        applyNotchPadding(contentView);
        initPresenters(arg0);
        StatisticsReporter.onEvent("dk_video_editor_show");
    }

    /**
     * The resize is posted so it runs after layout; the status-bar placeholder then takes the
     * notch height.
     */
    private void applyNotchPadding(View view ) {
        if (NotchUtils.hasNotch((Context) this)) {
            final View root = view;
            root.post(new Runnable() {
                @Override
                public void run() {
                    if (root != null) {
                        View head = root.findViewById(R.id.sv_status_bar);
                        head.getLayoutParams().height = NotchUtils.getNotchHeight(PublishShortVideoActivity.this.getActivity());
                        head.requestLayout();
                    }
                }
            });

        }
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * PreuploadGuard is built first because the edit presenter takes it. It is also added as a
     * delegate so back presses reach it.
     */
    private void initPresenters(Bundle arg0) {
        publishPresenter = new PreuploadGuard(this);
        previewEditPresenter = new SvPreviewEditPresenter(publishPresenter, arg0, getIntent());
        addDelegate(publishPresenter);
    }

    @Override
    protected void onReleaseResources() {
        // The presenter is null when onCreate finished early.
        if(previewEditPresenter != null) {
            previewEditPresenter.onDestroy();
        }
    }

    @Override
    protected void initSliding() {
        super.initSliding();
        // Swipe-to-close is disabled for this screen.
        setSlidingEnabled(false);
    }

    /**
     * On recreation, the parcelled session is pushed into SessionManager even when null. A music
     * session missing its DJ entity gets one rebuilt from its audio path, beats, chords and
     * tonality.
     */
    private RecordSession resolveRecordSession(Bundle arg0) {
        RecordSession session;
        if (arg0 != null) {
            session = arg0.getParcelable("KEY_SAVE_SESSION_PUBLISH");

            if (session != null) {
                if (session.hasMusic() && session.getDJEntity() == null) {
                    AudioDJEntity djEntity = new AudioDJEntity();
                    djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                    session.setDJEntity(djEntity);
                }
            }
            SessionManager.getInstance().updateSession(session);
        } else {
            // With no key_src extra, source 4 is used to obtain the session.
            int src = getIntent().getIntExtra("key_src", 4);
            session = SessionManager.getInstance().obtainSession(src);
            if (session != null) {
                if (session.hasMusic() && session.getDJEntity() == null) {
                    AudioDJEntity djEntity = new AudioDJEntity();
                    djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                    session.setDJEntity(djEntity);
                }
            }
        }
        return session;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the key that resolveRecordSession reads back on recreation.
        if (previewEditPresenter != null)
            outState.putParcelable("KEY_SAVE_SESSION_PUBLISH", previewEditPresenter.getSession());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(previewEditPresenter != null) {
            previewEditPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only if a delegate closes it.
        if(getDelegateManager() != null){
            getDelegateManager().onBackPressed();
        }
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Both volume keys are consumed and adjust STREAM_MUSIC with the system volume UI; other
        // keys go to the parent class.
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                Logger.debug("PublishShortVideoActivity","KEYCODE_VOLUME_UP");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.debug("PublishShortVideoActivity","KEYCODE_VOLUME_DOWN");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.handleKeyEvent(keyCode, event);
        }
    }

    /**
     * An EditCloseEvent saves the current draft before the screen closes.
     */
    public void onEventMainThread(EditCloseEvent args){
        SessionManager.getInstance().saveCurrentDraft();
        finish();
    }

}
