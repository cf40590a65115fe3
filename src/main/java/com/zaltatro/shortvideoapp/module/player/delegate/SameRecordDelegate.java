/*
 * Lets the user record with the audio of the opus now playing, through a click on the combine
 * button. attachView must run before any click: it binds the sub-layout, sets the listener, and
 * creates the SvRecordEntranceHelper and RecordMaterialDownloadManager. onDestroy releases the
 * manager. A click builds an AudioEntity from the PlayerController's current opus, passes it to
 * openRecord and logs a statistics event.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;

/**
 * 类的介绍：点击混音得到同款录音
 */
public class SameRecordDelegate extends BasePlayerDelegate implements View.OnClickListener {
    private PlayerController playerInfoSource;
    private ImageView combineButton;
    private SvRecordEntranceHelper authLauncher;
    private AudioEntity audioEntity;
    private RecordMaterialDownloadManager recorder;

    public SameRecordDelegate(Activity activity, PlayerController playerInfoSource) {
        super(activity);
        this.playerInfoSource = playerInfoSource;
    }

    @Override
    public void attachView(View view) {
        // mView is narrowed to the combine layout before super.attachView, so the base class holds
        // that sub-layout rather than the whole view passed in.
        mView = view.findViewById(R.id.fx_play_combine_layout);
        super.attachView(mView);
        combineButton = (ImageView) mView.findViewById(R.id.fx_play_combine_iv);
        combineButton.setOnClickListener(this);
        authLauncher = new SvRecordEntranceHelper(getActivity());
        recorder = new RecordMaterialDownloadManager();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy being called without a prior attachView.
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == combineButton) {
            openSameRecordAudio();
        }
    }

    public void openSameRecordAudio() {

        audioEntity = new AudioEntity();
        OpusInfo info = playerInfoSource.getCurrentOpus();

        // A non-empty audio_id is parsed as an int and marks library audio, so a non-numeric id
        // throws NumberFormatException; an empty one falls back to the user audio id. getAudio_id
        // must not return null.
        if (!info.getAudio_id().isEmpty()) {
            audioEntity.is_user_audio = 0;
            audioEntity.audio_id = Integer.parseInt(info.getAudio_id());
            audioEntity.hash = info.hash;
            audioEntity.audio_type = playerInfoSource.getAudioType();
        } else {
            audioEntity.is_user_audio = 1;
            audioEntity.user_audio_id = info.getUser_audio_id();
            audioEntity.hash = info.hash;
            audioEntity.audio_type = playerInfoSource.getAudioType();
        }
        // These fixed flags and the source value "9" are applied to both kinds of audio before the
        // record page opens.
        audioEntity.downloadMatrialInRecordPage = true;
        audioEntity.h5Source = "9";
        audioEntity.isBeatPointTab = true;
        authLauncher.openRecord(0, null, audioEntity, null, 0);

        StatisticsReporter.onEvent("dk_video_play_same_record_click");
    }
}
