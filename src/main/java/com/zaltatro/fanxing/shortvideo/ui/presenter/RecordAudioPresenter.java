/*
 * Downloads the background audio of a record session when the session's audio entity asks for it
 * and no local file exists. On a successful download it applies the audio to the session and the
 * record view. Audio-select requests coming in through onEventMainThread are answered at once when
 * possible. Otherwise the request is parked in pendingAudioCallback, and the download callback
 * answers it with the entity or with null. downloadFinished records that the download has
 * reported, so later requests get null instead of waiting. Message 32 on handleMessage starts the
 * download.
 */
package com.zaltatro.fanxing.shortvideo.ui.presenter;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.audio.DownloadCallbackAdapter;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.BasePresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.callback.AudioSelectForwarder;
import com.zaltatro.video.utils.AudioFileUtil;

public class RecordAudioPresenter extends BasePresenter<ISvRecordContract.RecordControl> {
    /**
     * Set by any download report and cleared in onDestroy.
     */
    private boolean downloadFinished = false;
    private RecordMaterialDownloadManager audioDownloader;
    private AudioSelectForwarder pendingAudioCallback;
    private Toast replaceToast;

    public RecordAudioPresenter(Activity context) {
        super(context);
    }

    /**
     * Answers at once if the file exists, or with null if there is no entity or the download
     * already reported. Otherwise the callback is held until the download callback and the wait
     * dialog is shown.
     */
    public void onEventMainThread(AudioSelectForwarder audioCallback) {
        pendingAudioCallback = audioCallback;
        RecordSession recordSession = view.getRecordSession();
        if (recordSession == null) {
            return;
        }
        AudioEntity audioEntity = recordSession.getAudioEntity();
        if (audioEntity != null && AudioFileUtil.exists(audioEntity.path)) {
            pendingAudioCallback.selectAudio(audioEntity);
            pendingAudioCallback = null;
        } else {
            if (downloadFinished || audioEntity == null) {
                pendingAudioCallback.selectAudio(null);
                pendingAudioCallback = null;
            } else {
                // The wait dialog is shown only if a download was started; otherwise the callback
                // stays parked.
                updateDownloadPause();
            }
        }
    }

    @Override
    protected void initView() {

    }

    /**
     * Does nothing unless the session's audio entity is flagged for download on the record page
     * and its file is missing.
     */
    public void downloadMaterialAudio() {
        if (view == null) {
            return;
        }
        RecordSession recordSession = view.getRecordSession();
        if (recordSession == null) {
            return;
        }
        final RecordSession session = recordSession;
        AudioEntity audioEntity = session.getAudioEntity();
        if (audioEntity == null) {
            return;
        }
        if (!audioEntity.downloadMatrialInRecordPage) {
            return;
        }
        if (AudioFileUtil.exists(audioEntity.path)) {
            return;
        }
        // One downloader is reused across calls, with its dialog hidden until a parked callback
        // asks for it.
        if (audioDownloader == null) {
            audioDownloader = new RecordMaterialDownloadManager();
            audioDownloader.setDialogShowEnabled(false);
        }
        audioDownloader.setRetryEnabled(false);
        audioDownloader.setBackPressedListener(new RecordMaterialDownloadManager.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // Backing out of the download closes the whole record screen.
                RecordAudioPresenter.this.mActivity.finish();
            }
        });
        audioDownloader.downloadAudio(mActivity, session.getAudioEntity(), new DownloadCallbackAdapter(){
            @Override
            public void onProgress(AudioEntity entity, int status, int errorCode) {
                // Any report counts as finished, so later select requests are answered with null
                // rather than parked.
                downloadFinished = true;
                if (status == 1) {
                    if(entity.downloadMatrialInRecordPage && entity.is_replace){
                        String audioDescStr = mActivity.getString(R.string.fx_sv_replace_audio_tip, entity.audio_name);
                        int leftRightPadding = DisplayUtils.dip2px(mActivity,150);
                        // Cancelling the previous toast keeps repeated downloads from stacking
                        // tips on screen.
                        if(replaceToast != null){
                            replaceToast.cancel();
                        }
                        replaceToast = ToastUtils.makeToast(mActivity, Toast.LENGTH_SHORT, R.drawable.dk_shape_pay_audio_replace_tip,
                                audioDescStr, Gravity.BOTTOM, 0, leftRightPadding,1);
                    }
                    // The session is updated before the view, so the parked callback below
                    // receives the updated entity.
                    session.updatePayAudioInfo(entity);
                    view.setAudioEntity(entity);
                    view.stopPreview();
                    view.showPage(0);
                    view.handleCommand(31, Message.obtain());
                    if (pendingAudioCallback != null) {
                        pendingAudioCallback.selectAudio(session.getAudioEntity());
                        pendingAudioCallback = null;
                    }
                } else if (status == 5){
                    mActivity.finish();
                }else {
                    // Any other status answers a waiting request with null so the caller is not
                    // left hanging.
                    if (pendingAudioCallback != null) {
                        pendingAudioCallback.selectAudio(null);
                        pendingAudioCallback = null;
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (replaceToast != null){
            replaceToast.cancel();
        }
        // Drops the parked callback and resets the flag so nothing is answered after destruction.
        pendingAudioCallback = null;
        downloadFinished = false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 32) {
            downloadMaterialAudio();
        }
    }

    public void updateDownloadPause(){
        if (audioDownloader!=null){
            // The dialog is shown while the download has not reported, and nothing happens if no
            // download was ever started.
            audioDownloader.showDialogIfNeeded(!downloadFinished);
        }
    }
}
