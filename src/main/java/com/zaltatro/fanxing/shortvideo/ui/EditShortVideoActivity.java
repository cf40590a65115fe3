/*
 * Hosts the short-video edit screen. A PreuploadViewImpl serves as both view and presenter, and an
 * EditEffectController works on a RecordSession taken from saved state or from SessionManager.
 * Lifecycle callbacks are forwarded to the controller, which is null if onCreate finished early.
 * The session is written to the saved state so a recreated activity can restore it. Back presses
 * go to the controller, volume keys adjust the music stream, and an EditCloseEvent saves the draft
 * and closes the screen.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.EditController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.EditEffectController;
import com.zaltatro.fanxing.shortvideo.controller.impl.PreuploadViewImpl;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.info.EditCloseEvent;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.preupload.contract.PreuploadPresenter;

/**
 * 短视频编辑页
 */

public class EditShortVideoActivity extends BaseActivity{

    private EditController editController;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditShortVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When at most one activity is counted and the SenseAr manager is not accessible, the
        // splash screen is launched and this activity finishes without building a controller.
        if (AppContext.getActivityCount() <= 1 && !SenseArManager.getInstance().isAccessable()) {
            SvRecordManager.launchSplashActivity(this);
            finish();
            return;
        }

        setContentView(R.layout.fx_sv_edit_short_video_activity);
        View contentView = findView(R.id.fx_sv_edit_root);

        // PreuploadViewImpl also implements PreuploadPresenter; it is attached to the root view
        // before the controller receives it.
        PreuploadViewImpl view = new PreuploadViewImpl();
        PreuploadPresenter presenter = view;
        view.attachView(contentView);

        // restoreSession can return null if no session is saved or obtained; the controller
        // receives it as is.
        editController = new EditEffectController(this, restoreSession(savedInstanceState), presenter);
        editController.onCreate();

        // Translucent navigation is requested only on KitKat and later, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void initSliding() {
        super.initSliding();
        /*设置是否允许滑动退出*/
        setSlidingEnabled(false);
    }

    /**
     * Both paths rebuild a missing DJ entity from the session's audio path, beats, chords and
     * tonality when the session has music. Only the saved-state path pushes the session back into
     * SessionManager, which it does even when the session is null.
     */
    private RecordSession restoreSession(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            RecordSession session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_EDIT");
            if (session != null && session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity entity = new AudioDJEntity();
                entity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(),
                        session.getAudioTonality());
                session.setDJEntity(entity);
            }
            /*init session*/
            SessionManager.getInstance().updateSession(session);

            return session;
        } else {
            // Uses source 3 when the launching intent has no "key_src" extra.
            int sourceValue = getIntent().getIntExtra("key_src", 3);
            RecordSession session = SessionManager.getInstance().obtainSession(sourceValue);
            if (session != null && session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity entity = new AudioDJEntity();
                entity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(),
                        session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(entity);
            }
            return session;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editController != null) {
            editController.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (editController != null) {
            editController.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (editController != null) {
            editController.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editController != null) {
            editController.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (editController != null) {
            // Saved under the key that restoreSession reads; nothing is saved when onCreate exited
            // before creating the controller.
            outState.putParcelable("KEY_SAVE_SESSION_EDIT", editController.getSession());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (editController != null) {
            editController.onStop();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /*重置进入标识*/
        SessionManager.isLaunching = false;
        // The launching flag is reset even when there is no controller to destroy.
        if (editController != null) {
            editController.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself; the controller
        // handles it, and the statistics event is sent on every press.
        if (editController != null) {
             editController.onBackKey();
        }

        StatisticsReporter.onEvent("dk_publish_videoeffect_back");
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Volume keys are consumed here and adjust the music stream with the system volume UI
        // shown; every other key goes to the superclass.
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                Logger.debug("EditShortVideoActivity", "KEYCODE_VOLUME_UP");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.debug("EditShortVideoActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        default:
            return super.handleKeyEvent(keyCode, event);
        }
    }

    public void onEventMainThread(EditCloseEvent event) {
        /*退出*/
        SessionManager.getInstance().saveCurrentDraft();
        finish();
    }
}
