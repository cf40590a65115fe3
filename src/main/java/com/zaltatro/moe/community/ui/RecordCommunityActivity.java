/*
 * Runs a screen that records mono 16-bit microphone audio into one cache file, plays it back, and
 * then hands it to an editing fragment or returns a chosen draft to the caller. Button handlers on
 * the main thread set state flags and start or stop a RecordThread. That thread appends PCM chunks
 * to the file and reports progress through a listener, which posts numbered messages to the shared
 * handler. handleMessage turns those messages into UI updates, the max-length stop, or the showing
 * of RecordMakeFragment. Both threads read flags such as isRecording, pendingStop, shouldResume
 * and reachedMaxLimit, and these flags decide what happens when a take ends, when the user exits,
 * and when the lifecycle pauses and resumes recording.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.common.permissions.PermissionConstants;
import com.zaltatro.common.permissions.PermissionUtils;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.utils.FileUtils;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.community.entity.DraftsEntity;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.community.widget.RecordWavformView;
import com.zaltatro.moe.config.AppConfig;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class RecordCommunityActivity extends BaseRecordActivity implements Handler.Callback {
    /**
     * Result code returned to the caller when a draft is picked in onActivityResult; its extra is
     * stored under the same key as RECORD_FILE_PATH.
     */
    public static final int RESULT_GET_RECORD_FILE = 256;
    public static final String RECORD_FILE_PATH = "record_file_path";
    /**
     * Capture format shared by the recorder setup and the duration math: one channel of 16-bit
     * samples at 44100 Hz is 88200 bytes per second.
     */
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int sampleRate = 44100;
    private AudioRecord audioRecord;
    private boolean isRecording = false;
    /**
     * Set by resetRecordState and cleared when a new take starts. The recording thread checks it
     * on exit to clear the waveform, and to skip the error path after an IOException.
     */
    private boolean isRecordCleared = false;
    /**
     * Set when message 4 stops recording at maxDurationMs. While it is true, the ending thread
     * sends no follow-up message, so the user moves on with the save button.
     */
    private boolean reachedMaxLimit = false;
    /**
     * Set when save stops a running take, so the recording thread sends message 1 and opens the
     * editing fragment once it has finished writing.
     */
    private boolean pendingStop = false;
    /**
     * True after a take was stopped with its data kept, by the record button or a lifecycle pause.
     * It lets resumeRecording restart, makes exit and redo ask for confirmation, and is passed to
     * the drafts screen.
     */
    private boolean shouldResume = false;
    /**
     * Becomes true once recording() starts a take and is never reset in this class; playback and
     * save do nothing until then.
     */
    private boolean hasRecording = false;
    /**
     * Marks a stop caused by pauseRecording, so only that kind of stop is restarted by
     * resumeRecording.
     */
    private boolean pausedByLifecycle = false;
    /**
     * Duration of the whole file so far, written by the recording thread through progressCallback
     * and zeroed only by resetRecordState, so it keeps growing across several takes.
     */
    private long recordedMillis = 0;
    private long lastPositionMs = 0;
    private int minDurationMs;
    private int maxDurationMs;
    private int recordBufferSize;
    /**
     * 1 while RecordMakeFragment is shown, 0 after it is removed; sent with the drafts click
     * report.
     */
    private int currentStep = 0;
    private Handler handler;
    /**
     * One cache file holds every take. recording() creates it only when absent and RecordThread
     * appends at its end, so successive takes join into one recording until deleteTempFile runs.
     */
    private String tempFilePath = FileUtils.recordCacheDir + "kugou_record_temp.wav";
    private RelativeLayout recordLayout;
    private RecordWavformView waveformView;
    private RelativeLayout recLayout;
    private ImageView recordButton;
    private ImageView saveButton;
    private View recordPanel;
    protected ImageView closeButton;
    protected TextView hintText;
    protected TextView draftsText;
    private ConfirmDialog confirmDialog;
    private TextView totalTimeText;
    private TextView recordTimeText;
    private ImageView remakeButton;
    private ImageView playButton;
    /**
     * Receives the total recorded duration in seconds from RecordThread, called on that thread.
     */
    public interface RecordProgressListener { void onProgress(float progressSec); }
    private RecordProgressListener progressCallback = new RecordProgressListener() {
        @Override
        public void onProgress(float progressSec) {
            // Example: 12.5 seconds becomes 12500 ms. At or past maxDurationMs the value is
            // clamped and message 4 is queued before message 5, so the limit stop is handled
            // before the time update.
            recordedMillis = (long) (progressSec * 1000f);
            if (recordedMillis >= maxDurationMs) {
                recordedMillis = maxDurationMs;
                handler.sendEmptyMessage(4);
                handler.sendEmptyMessage(5);
            } else {
                handler.sendEmptyMessage(5);
            }
        }
    };

    /**
     * Tracks player state from the player callbacks; the play button uses it to choose between
     * pausing and a fresh start.
     */
    boolean isPlaying = false;
    RecordPlayManager2.PlayListener playerListener = new RecordPlayManager2.PlayListener() {

        @Override
        public void onStartPlay(String path) {
            isPlaying = true;
            // Icon changes are posted to handler so they run on the handler's thread rather than
            // on whatever thread the player calls back from.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.drawable.icon_pause);
                }
            });
        }

        @Override
        public void onPaused() {
            isPlaying = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.drawable.icon_play);
                }
            });
        }

        @Override
        public void onStopped() {
            isPlaying = false;
        }

        @Override
        public boolean onError(SingMediaPlayer mediaPlayer, String path, int what, int extra) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.drawable.icon_play);
                }
            });
            return false;
        }

        @Override
        public void onPrepared(SingMediaPlayer mediaPlayer, String path) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.drawable.icon_pause);
                }
            });
            isPlaying = true;
        }

        @Override
        public void onCompletion(SingMediaPlayer mediaPlayer, String path) {
            // On completion the playback is stopped fully, so the next tap starts from the
            // beginning instead of resuming.
            stopPlay();
            isPlaying = false;
        }

        @Override
        public boolean onInfo(SingMediaPlayer mediaPlayer, String path, int what, int extra) {
            return false;
        }
    };
    /**
     * Confirms a redo: everything recorded is discarded, and message 2 is queued only if a take
     * had been stopped with data kept or was being saved.
     */
    private ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            resetRecordState();
            if (shouldResume || pendingStop) {
                handler.sendEmptyMessage(2);
            }
            shouldResume = false;
        }
    };
    /**
     * Polls the player every 500 ms to show the playback position, and stops rescheduling itself
     * once the manager has no player.
     */
    Runnable playProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != RecordPlayManager2.getInstance().getPlayer()) {
                long currentPosition = RecordPlayManager2.getInstance().getPlayer().getCurrentPosition();
                totalTimeText.setText(formatTime(currentPosition));
                handler.postDelayed(this, 500);
            }
        }
    };
    /**
     * Bytes counted by RecordThread across all takes; divided by 88200 it gives seconds.
     * resetRecordState zeroes it.
     */
    private long recordedBytes = 0;

    @Override
    protected int createContetntView() {
        return R.layout.activity_record_community;
    }

    @Override
    protected void initClass() {
        // A Handler subclass built with the no-argument constructor binds to the looper of the
        // thread running initClass, and it forwards every message to this class's handleMessage.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                RecordCommunityActivity.this.handleMessage(msg);
            }
        };
        // Minimum length for saving and maximum length for recording, both in milliseconds, come
        // from AppConfig.
        this.minDurationMs = AppConfig.getInstance().getTenSecondMs();
        this.maxDurationMs = AppConfig.getInstance().getOneMinuteMs();
        DetailTracker.reportDetailShareClick();

    }

    @Override
    protected void findViews() {
        this.recordLayout = (RelativeLayout) findViewById(R.id.recordLayout);
        this.waveformView = (RecordWavformView) findViewById(R.id.record_waveform);
        this.recLayout = (RelativeLayout) findViewById(R.id.recLayout);
        this.playButton = (ImageView) findViewById(R.id.icon_play);
        this.totalTimeText = (TextView) findViewById(R.id.recoed_all_time);
        this.recordTimeText = (TextView) findViewById(R.id.recoedTime);
        this.remakeButton = (ImageView) findViewById(R.id.icon_remake);
        this.recordButton = (ImageView) findViewById(R.id.icon_recorded);
        this.saveButton = (ImageView) findViewById(R.id.icon_save);
        this.recordPanel = findViewById(R.id.recView);
        this.hintText = (TextView) findViewById(R.id.recorded_is_null);
        this.closeButton = (ImageView) findViewById(R.id.record_close);
        this.draftsText = (TextView) findViewById(R.id.drafts_check);
    }

    @Override
    protected void initViews() {
        hintText.setText("");
        draftsText.setText("");
    }

    @Override
    protected void addListeners() {
        // Toggles recording, and like the other button handlers ignores taps closer than 800 ms
        // apart. Starting is refused once the file holds maxDurationMs; stopping keeps the data
        // and sets shouldResume.
        recordButton.setOnClickListener(new DebouncedClickListener(800) {
            @Override
            public void onDebouncedClick(View v) {
                if (!isRecording) {
                    if (recordedMillis >= maxDurationMs) {
                        showToast("亲，你的录音已达到上限");
                        return;
                    }
                    DetailTracker.reportDetailLikeClick();
                    recording();
                } else {
                    shouldResume = true;
                    resetRecordUi();
                }
            }
        });
        saveButton.setOnClickListener(new DebouncedClickListener(800) {
            @Override
            public void onDebouncedClick(View v) {
                // Save needs at least one take and at least minDurationMs of audio.
                if (!hasRecording) {
                    return;
                }
                if (recordedMillis < minDurationMs) {
                    showToast(String.format("录音需要%s秒以上哦", NumberUtils.formatSeconds(minDurationMs / 1000)));
                    return;
                }
                // While recording, the take is stopped right after the dialog is shown. Confirming
                // then goes on to the editing fragment; cancelling clicks record again to keep
                // appending to the same file.
                if (isRecording) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(RecordCommunityActivity.this);
                    confirmDialog.setMessage("是否停止录音进入下一步？");
                    confirmDialog.setCancelable(false);
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            pauseIfCallIdle();
                        }
                    });
                    confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            recordButton.performClick();
                        }
                    });
                    confirmDialog.show();
                    // This click runs the record button's stopping branch, since isRecording is
                    // still true here.
                    recordButton.performClick();
                } else {
                    DetailTracker.reportDetailCollectClick();
                    pauseIfCallIdle();
                }
            }
        });
        remakeButton.setOnClickListener(new DebouncedClickListener(800) {
            @Override
            public void onDebouncedClick(View v) {
                DetailTracker.reportDetailReportClick();
                remakeRec();
            }
        });
        // Registered here and removed in onDestroy.
        RecordPlayManager2.getInstance().addListener(playerListener, playerListener);
        playButton.setOnClickListener(new DebouncedClickListener(800) {
            @Override
            public void onDebouncedClick(View v) {
                // Playback is offered only for a finished take, never while the microphone is in
                // use.
                if (isRecording || !hasRecording) {
                    return;
                }
                if (RecordPlayManager2.getInstance().isPaused()) {
                    RecordPlayManager2.getInstance().resume();
                    handler.post(playProgressRunnable);
                } else if (isPlaying) {
                    pausePlay();
                } else {
                    DetailTracker.reportDetailCommentClick();
                    playButton.setImageResource(R.drawable.icon_pause);
                    RecordPlayManager2.getInstance().startPlay(tempFilePath);
                    // The first position poll comes 500 ms after starting, while a resume polls at
                    // once.
                    handler.postDelayed(playProgressRunnable, 500);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithConfirm();
            }

        });
        draftsText.setOnClickListener(new DebouncedClickListener(800) {
            @Override
            public void onDebouncedClick(View v) {
                toDraftsActivity();
            }

        });
    }

    /**
     * Moves on to editing. A running take is stopped with pendingStop set, so RecordThread sends
     * message 1 after it finishes writing; otherwise message 1 is sent now and playback is
     * stopped.
     */
    private void pauseIfCallIdle() {
        if (isRecording) {
            pendingStop = true;
            stopRec();
        } else {
            handler.sendEmptyMessage(1);
            stopPlay();
        }
    }

    @Override
    protected BaseLogic creatLogic() {
        return null;
    }

    @Override
    protected void beginAction() {
        // The fragment container starts hidden, and any leftover temp file is deleted so the
        // screen starts with no recorded audio.
        findViewById(R.id.content).setVisibility(View.GONE);
        deleteTempFile();
    }

    @Override
    protected void getCreateData(Intent intent) {
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int key_value) {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    public byte[] getWavHeader(long rawFileLength) {
        long totalDataLen = rawFileLength + 36;
        long longSampleRate = this.sampleRate;
        long totalRate = this.sampleRate * 2 * 1;
        // The header is empty, so nothing is written over the start of the file.
        byte[] header = new byte[]{};
        return header;
    }

    // Reads PCM data from the AudioRecord and appends it to the temp file.
    public class RecordThread extends Thread {
        private RecordProgressListener progressListener;
        private float durationSec;

        public void setProgressListener(RecordProgressListener listener) {
            this.progressListener = listener;
        }

        /**
         * Runs one take. It starts the recorder, appends each chunk it reads to the temp file and
         * reports the running total until isRecording turns false. It then sends a final progress,
         * writes getWavHeader at the file start, and picks the follow-up message.
         */
        @Override
        public void run() {
            RandomAccessFile randomAccessFile = null;
            // stopRec on the UI thread nulls the field, so this thread reads its recorder once.
            AudioRecord record = audioRecord;
            try {
                if (record != null) {
                    record.startRecording();
                }
                // If the recorder did not enter the recording state, the take is stopped and the
                // microphone permission flow is shown instead.
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    stopRec();
                    showPermissionError(RECORDER_PERMISSION_ERROR);
                    return;
                }
                byte[] shortBuffer = new byte[recordBufferSize];
                randomAccessFile = new RandomAccessFile(tempFilePath, "");
                if (KGLog.isDebug()) {
                    KGLog.d("RecordLog", "" + randomAccessFile.length());
                }
                while (isRecording && (record != null)) {
                    int ret = record.read(shortBuffer, 0, recordBufferSize);
                    if (ret > 0) {
                        // Seeking to the current length before each write keeps appending after
                        // the data from earlier takes.
                        randomAccessFile.seek(randomAccessFile.length());
                        randomAccessFile.write(shortBuffer, 0, ret);
                        recordedBytes += recordBufferSize;
                        if (null != progressListener) {
                            // Example: 441000 counted bytes / 44100 / 2 gives 5.0 seconds.
                            durationSec = recordedBytes / (float) sampleRate / 2f;
                            progressListener.onProgress(durationSec);
                        }
                        KGLog.d("record durtion", "durtion:" + durationSec);
                        // The waveform receives only the ret bytes actually read in this pass.
                        waveformView.appendSamples(shortBuffer, ret);
                    }
                }
                notifyProgress();
                if (isRecordCleared) {
                    waveformView.clearWaveform();
                }
                randomAccessFile.seek(0);
                byte[] header = getWavHeader(randomAccessFile.length());
                randomAccessFile.write(header);
                // No follow-up message is sent after a max-length stop. A cleared take sends 2; a
                // save-triggered stop sends 1 to open the editing fragment.
                if (RecordCommunityActivity.this != null && handler != null && !isFinishing() && !reachedMaxLimit) {
                    if (isRecordCleared) {
                        handler.sendEmptyMessage(2);
                    } else if (pendingStop) {
                        handler.sendEmptyMessage(1);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // After a redo has cleared the take, an I/O failure is only printed. Otherwise the
                // read error is shown and stopRec is posted to the handler's thread.
                if (!isRecordCleared) {
                    if (isFinishing()) {
                        return;
                    }
                    showPermissionError(RECORDER_READ_ERROR);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRec();
                        }
                    });
                }
            } catch (IllegalStateException e2) {
                if (isFinishing()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRec();
                    }
                });
                showPermissionError(RECORDER_PERMISSION_ERROR);
                e2.printStackTrace();
            } finally {
                // The file is closed on every exit path, including the early returns.
                if (null != randomAccessFile) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Sends the final total after the read loop ends, using the same bytes-to-seconds formula
         * as the loop.
         */
        private void notifyProgress() {
            if (null != progressListener) {
                durationSec = recordedBytes / (float) sampleRate / 2f;
                progressListener.onProgress(durationSec);
            }
        }
    }


    /**
     * Stopping keeps the file and the recorded time; only the total-time text and the recording
     * panel are reset.
     */
    private void resetRecordUi() {
        stopRec();
        totalTimeText.setText("00:00");
        recordPanel.setVisibility(View.GONE);
    }

    /**
     * Removes the editing fragment without a prompt, then 100 ms later runs the same reset as a
     * confirmed redo.
     */
    public void fragmentRemakeRec() {
        closeMakeFragment(false);
        remakeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                confirmListener.onConfirm();
            }

        }, 100);
    }

    public void fragmentBackRec() {
        closeMakeFragment(false);
    }

    /**
     * Discards the recording. It deletes the file, zeroes the counters and sets isRecordCleared
     * before stopRec, so a still-running RecordThread clears the waveform and sends message 2 when
     * its loop ends.
     */
    private void resetRecordState() {
        deleteTempFile();
        recordedMillis = 0;
        isRecording = false;
        isRecordCleared = true;
        recordedBytes = 0;
        stopRec();
        this.waveformView.clearWaveform();
        recordTimeText.setText("00:00");
        totalTimeText.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_t1));
        recordPanel.getBackground().setColorFilter(SkinManager.getInstance().getColor(R.color.b_color_c3), PorterDuff.Mode.SRC_ATOP);
        totalTimeText.setText("REC");
    }

    /**
     * Redo asks for confirmation only when a take is running, stopped at the limit, stopped with
     * data kept, or being saved; otherwise the tap does nothing.
     */
    public void remakeRec() {
        if (isRecording || reachedMaxLimit || shouldResume || pendingStop) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage("");
            confirmDialog.setConfirmListener(confirmListener);
            confirmDialog.show();
        }
    }

    /**
     * Starts or continues a take. If PermissionUtils.requestPermissions returns false, recording
     * is stopped instead. Otherwise the flags are reset for a new take, the UI switches to
     * recording colours, the file is created if missing, and a fresh AudioRecord and RecordThread
     * are made.
     */
    public void recording() {
        this.requestAudioFocus();
        ArrayList permissionList = new ArrayList();
        StringBuilder sDialogPreTips = new StringBuilder();
        sDialogPreTips.append("允许使用你的手机");
        if (!this.isRecordAudioPermissionGranted()) {
            permissionList.add("android.permission.RECORD_AUDIO");
            sDialogPreTips.append("");
        }

        sDialogPreTips.append("");
        if (!PermissionUtils.requestPermissions(this, (String[]) permissionList.toArray(new String[0]), sDialogPreTips.toString(), this.getString(R.string.req_permission_use_mic_tips), "", null)) {
            this.stopRec();
        } else {
            this.stopPlay();
            // isRecording is set before the thread starts, because the thread's read loop runs
            // only while it is true.
            this.hasRecording = true;
            this.isRecordCleared = false;
            this.reachedMaxLimit = false;
            this.pendingStop = false;
            this.isRecording = true;
            this.recordPanel.getBackground().setColorFilter(SkinManager.getInstance().getColor(R.color.b_color_c18), PorterDuff.Mode.SRC_ATOP);
            this.totalTimeText.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_c18));
            this.totalTimeText.setText("REC");
            this.recordButton.setImageResource(R.drawable.icon_recorded);
            this.recordPanel.setVisibility(View.VISIBLE);
            File file = new File(this.tempFilePath);
            file.getParentFile().mkdirs();
            if (!file.isFile()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    this.showPermissionError(RECORDER_CREATE_ERROR);
                    return;
                }
            }

            // The read chunk size equals the minimum buffer size the platform reports for this
            // format, and the same size is given to AudioRecord.
            this.recordBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, this.channelConfig, this.audioFormat, this.recordBufferSize);
            RecordThread recordThread = new RecordCommunityActivity.RecordThread();
            // 10 is Thread.MAX_PRIORITY.
            recordThread.setPriority(10);
            recordThread.setProgressListener(this.progressCallback);
            recordThread.start();
        }
    }

    /**
     * Ends capture from either thread. Holding the activity lock, it sets isRecording false so
     * RecordThread's loop exits, then stops and releases the recorder and clears the field; the
     * icon change goes through runOnUiThread. A second call finds the field null and only resets
     * the flag and icon.
     */
    public void stopRec() {
        synchronized (RecordCommunityActivity.this) {
            try {
                this.requestAudioFocus();
                if (!this.isFinishing()) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recordButton.setImageResource(R.drawable.icon_tape);
                        }
                    });
                }

                this.isRecording = false;
                if (this.audioRecord != null) {
                    this.audioRecord.stop();
                    this.audioRecord.release();
                    this.audioRecord = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Pauses without resetting the shown time, so resuming continues from the same position;
     * stopPlay also resets the time to 00:00.
     */
    public void pausePlay() {
        abandonAudioFocus();
        if (isPlaying) {
            RecordPlayManager2.getInstance().pause();
        }
        resetPlayUi(false);
    }

    public void stopPlay() {
        abandonAudioFocus();
        stopPlayer();
        resetPlayUi(true);
    }

    private void stopPlayer() {
        RecordPlayManager2.getInstance().stopPlayback();
    }

    private void resetPlayUi(boolean resetTime) {
        playButton.setImageResource(R.drawable.icon_play);
        if (resetTime) {
            totalTimeText.setText("00:00");
        }
    }

    /**
     * Deletes only a regular file at tempFilePath; a missing file is left as is.
     */
    private void deleteTempFile() {
        File file = new File(tempFilePath);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Message codes: 1 shows RecordMakeFragment on the temp file, 4 stops at the length limit, and
     * 5 refreshes the recording time; 2 and 3 change nothing here. Returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                currentStep = 1;
                RecordMakeFragment makeFragment = new RecordMakeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key_file_path", tempFilePath);
                makeFragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction mTransaction = fragmentManager.beginTransaction();
                mTransaction.replace(R.id.content, makeFragment, "key_file_path");
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                // A clickable container consumes taps, so touches on the fragment area do not
                // reach the recording controls underneath.
                findViewById(R.id.content).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {

                    }
                });
                mTransaction.commit();
                break;
            case 2:
            case 3:
                break;
            case 4:
                // reachedMaxLimit is set before stopRec clears isRecording, so RecordThread sees
                // it when its loop ends and sends no follow-up message.
                reachedMaxLimit = true;
                stopRec();
                ToastUtils.show(this, "亲，你的录音已达到上限", Toast.LENGTH_SHORT);
                break;
            case 5:
                // The text updates only while recording; after message 4 has stopped the take, a
                // queued 5 leaves the text as it is.
                if (isRecording) {
                    recordTimeText.setText(formatTime(recordedMillis));
                }
                break;
        }
        return false;
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds: 125000 ms gives 125 s, so 2 and
     * 5.
     */
    private String formatTime(long ms) {
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long remainSeconds = seconds % 60;
        String timeString = "";
        return String.format(String.format(timeString, minutes, remainSeconds));
    }

    /**
     * Back is always consumed. It first asks about leaving the editing fragment, and only when no
     * fragment is shown does it fall through to the exit prompt.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!closeMakeFragment(true)) {
                exitWithConfirm();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On returning to the screen with a finished take, the waveform is redrawn 100 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != waveformView && !isRecording && hasRecording) {
            waveformView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waveformView.redrawWaveform();
                }

            }, 100);
        }
    }

    /**
     * Releases the recorder and player and unregisters the listener added in addListeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRec();
        stopPlayer();
        RecordPlayManager2.getInstance().removeListener(playerListener);
    }

    /**
     * Returns true whenever the editing fragment is present, even if only the warning dialog was
     * shown. Confirming the dialog calls this again without warning, which removes the fragment
     * with commitAllowingStateLoss, hides the container and resets currentStep.
     */
    private boolean closeMakeFragment(boolean needWarning) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("key_file_path");
        if (fragment != null) {
            if (needWarning) {
                confirmDialog = new ConfirmDialog(this);
                confirmDialog.setMessage("");
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        fragmentBackRec();
                    }

                });
                confirmDialog.show();
            } else {
                FragmentManager mManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = mManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
                findViewById(R.id.content).setVisibility(View.GONE);
                currentStep = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED.
     */
    public boolean isRecordAudioPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0;
    }

    /**
     * Error kinds for showPermissionError: 3 starts the microphone permission flow, 1 shows a
     * toast, and 0 and 4 start the storage permission flow.
     */
    public static final int RECORDER_WRITE_ERROR = 0;
    public static final int RECORDER_READ_ERROR = 1;
    public static final int RECORDER_PERMISSION_ERROR = 3;
    public static final int RECORDER_CREATE_ERROR = 4;

    /**
     * Can be called from RecordThread, since the dialog work is posted to the handler, and does
     * nothing once the activity is finishing. On denial, the dialog's confirm button opens the
     * app's permission settings.
     */
    private void showPermissionError(final int errorType) {
        if (isFinishing()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog dialog = new ConfirmDialog(RecordCommunityActivity.this);
                switch (errorType) {
                    case RECORDER_PERMISSION_ERROR:
                        //无录音权限
                        PermissionManager.with(RecordCommunityActivity.this).runtime().permission(PermissionConstants.MICROPHONE).onDenied(new PermissionCallback<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                dialog.setConfirmText("");
                                dialog.setCancelText("");
                                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        PermissionActivity.permissionSetting(RecordCommunityActivity.this, new PermissionActivity.SettingListener() {
                                            @Override
                                            public void onSettingReturned() {
                                            }
                                        });
                                    }
                                });
                                dialog.setMessage("拒绝录音权限，将无法使用相关功能额");
                                dialog.show();
                                ToastUtils.show(RecordCommunityActivity.this, "你已经拒绝录音权限，无法使用相关功能");
                            }
                        }).onGranted(new PermissionCallback<List<String>>() {
                            @Override
                            public void onAction(List<String> deniedPermissions) {
                            }
                        }).start();
                        return;
                    case RECORDER_READ_ERROR:
                        showToast("");
                        return;
                    case RECORDER_WRITE_ERROR:
                    case RECORDER_CREATE_ERROR:
                        //无存储权限
                        PermissionManager.with(RecordCommunityActivity.this).runtime().permission(PermissionConstants.STORAGE).onDenied(new PermissionCallback<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                dialog.setConfirmText("");
                                dialog.setCancelText("");
                                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        PermissionActivity.permissionSetting(RecordCommunityActivity.this, new PermissionActivity.SettingListener() {
                                            @Override
                                            public void onSettingReturned() {
                                            }
                                        });
                                    }
                                });
                                dialog.setMessage("拒绝SD卡访问权限，将无法使用相关功能额");
                                dialog.show();
                                ToastUtils.show(RecordCommunityActivity.this, "你已经拒绝SD卡访问权限，无法使用相关功能");
                            }
                        }).onGranted(new PermissionCallback<List<String>>() {
                            @Override
                            public void onAction(List<String> deniedPermissions) {
                            }
                        }).start();
                        return;
                }
            }
        });
    }

    /**
     * Asks before leaving only when a take exists and is running, stopped at the limit, stopped
     * with data kept, or being saved; otherwise it finishes at once.
     */
    private void exitWithConfirm() {
        if (hasRecording && (isRecording || reachedMaxLimit || shouldResume || pendingStop)) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage("确定放弃已录制好的内容吗？");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    RecordCommunityActivity.this.finish();
                }

            });
            confirmDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Drafts cannot be opened mid-take; request code 103 is matched in onActivityResult.
     */
    public void toDraftsActivity() {
        if (isRecording) {
            this.showToast("正在录音中，不要打开草稿箱啦");
        } else {
            DetailTracker.reportDetailItemClick(String.valueOf(this.currentStep));
            Intent intent = new Intent(this, DraftsActivity.class);
            intent.putExtra("key_showtips", this.shouldResume);
            this.startActivityForResult(intent, 103);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked draft is passed straight back to this screen's caller as a SendRecordEntity
        // under result 256, and this screen closes; any other result is ignored.
        if (requestCode == 103 && resultCode == DraftsActivity.RESULT_DRAFTS && data != null) {
            DraftsEntity dEntity = data.getParcelableExtra("key_drafts_entity");
            if (dEntity != null) {
                Intent intentTemp = new Intent();
                intentTemp.putExtra("record_file_path", new SendRecordEntity(dEntity.path, dEntity.len));
                setResult(RESULT_GET_RECORD_FILE, intentTemp);
                finish();
            }
        }
    }

    /**
     * Restarts a take only when pauseRecording stopped it and the file is still below
     * maxDurationMs. At the limit it returns without clearing pausedByLifecycle.
     */
    @Override
    protected void resumeRecording() {
        if (this.pausedByLifecycle) {
            if (!this.isRecording && this.shouldResume) {
                if (this.recordedMillis >= (long) this.maxDurationMs) {
                    return;
                }

                this.recording();
            }

            this.pausedByLifecycle = false;
        }

    }

    /**
     * Stops an active take at most once per pause and marks it for resumeRecording, then pauses
     * playback here and in the editing fragment.
     */
    @Override
    protected void pauseRecording() {
        if (!this.pausedByLifecycle && this.isRecording) {
            this.pausedByLifecycle = true;
            this.shouldResume = true;
            this.resetRecordUi();
        }

        if (this.isPlaying) {
            this.pausePlay();
        }

        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("key_file_path");
        if (fragment != null && fragment instanceof RecordMakeFragment) {
            ((RecordMakeFragment) fragment).pauseIfPlaying();
        }

    }
}
