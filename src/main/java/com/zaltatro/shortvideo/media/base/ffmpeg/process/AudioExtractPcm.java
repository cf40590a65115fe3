/*
 * Cuts a time range out of an audio or video file and writes it as raw PCM with one ffmpeg
 * command. The constructor stores the input path, the start in milliseconds, the duration in
 * seconds and the output path. setCallback stores the listener and checks those values. execute
 * then builds the command and runs it, either on a background executor or on the caller's thread.
 * The listener gets onSuccess or onFail, and the run fails at once if another ffmpeg command
 * already holds FFmpegCmd's lock.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 音频 提取 PCM数据
 */
public class AudioExtractPcm {
    private static final String TAG = AudioExtractPcm.class.getSimpleName();
    private String mInputPath = null;
    private int mAudioStartTimeMs = 0;
    private double mAudioDurationS = 0.0;
    private String mOutputPath = null;

    private IProcessCallback mProcessCallback = null;
    /**
     * The output format is fixed at 44100 Hz and 2 channels; these two fields are never changed
     * after construction.
     */
    private int mAudioSampleRate = 44100;
    private int mAudioChannelCount = 2;

    public AudioExtractPcm(String inputpath, int audioStartTime, double audioDuration, String outputpath) {
        mInputPath = inputpath;
        mAudioStartTimeMs = audioStartTime;
        mAudioDurationS = audioDuration;
        mOutputPath = outputpath;
        SVLog.i(TAG, "AudioExtractPcm mInputPath:" + mInputPath + " mAudioStartTime:" + mAudioStartTimeMs
                + " mAudioDuration:" + mAudioDurationS + " mOutputPath:" + mOutputPath + " audioStartMs:" + audioStartTime);
    }

    /**
     * This runs only from setCallback, so it reports onFail only to a listener that is already
     * set, when a path is null or the duration is exactly zero; it sets no state that execute
     * later checks.
     */
    private void checkParam() {
        if (mInputPath == null || mOutputPath == null || mAudioDurationS == 0.0) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
        }
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
        checkParam();
    }

    private void executeInternal() {
        SVLog.i(TAG, "AudioExtractPcm executeInternal start");
        // SimpleDateFormat formats in the default zone, so subtracting that zone's raw offset
        // cancels it and turns a plain offset into a clock string, e.g. 75500 ms becomes
        // 00:01:15.500; the pattern has no day field, so the start must stay below 24 hours.
        int audiostart = mAudioStartTimeMs - TimeZone.getDefault().getRawOffset();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        String hms = formatter.format(audiostart);
        SVLog.i(TAG, "AudioExtractPcm audiostart: " + audiostart);
        SVLog.i(TAG, "AudioExtractPcm hms is " + hms);
        String timestart = "\"" + hms + "\" ";
        String ss = "-ss ";
        String input = "-i \"" + mInputPath + "\" ";
        String t = "-t ";
        String duration = mAudioDurationS + " ";
        String ar = "-ar ";
        String sampleRate = mAudioSampleRate + " ";
        String ac = "-ac ";
        String channel = mAudioChannelCount + " ";
        String f = "-f s16le "; //音频输出格式
        String outpath = "-y " + "\"" + mOutputPath + "\"";
        // Example result: ffmpeg -ss "00:00:01.000" -i "in" -t 5.0 -ar 44100 -ac 2 -f s16le -y
        // "out". Because -ss comes before -i, it seeks the input, and s16le writes headerless
        // signed 16-bit little-endian samples.
        String cmd = "ffmpeg " + ss + timestart + input + t + duration + ar + sampleRate + ac + channel +
                f + outpath;
        SVLog.i(TAG, "cmd: " + cmd);
        // Passing null installs no progress listener; the call returns false both on an ffmpeg
        // error and when another command holds the lock.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (isSuccessed) {
            SVLog.i(TAG, "AudioExtractPcm executeFfmpegCmd isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "AudioExtractPcm executeFfmpegCmd isFailed:" + isSuccessed);
        }
        if (isSuccessed && mProcessCallback != null) {
            mProcessCallback.onSuccess();
        } else {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
        }
    }

    public void execute(boolean async) {
        if (async) {
            ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {

                @Override
                public void run() {
                    executeInternal();
                }
            });
        } else {
            executeInternal();
        }

    }
}
