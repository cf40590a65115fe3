/*
 * Re-encodes the audio of a file to AAC with libfdk_aac and drops any video, optionally cut to a
 * time window. When setMediaTime is called before execute, it turns a start and an end in
 * milliseconds into seconds for -ss and -t and resets the progress counters. execute probes the
 * input, builds and runs the command, and reports onSuccess or onFail. While ffmpeg runs,
 * FFmpegCmd forwards its event bundles to mFfmpegCallback, which turns the frame position into a
 * percentage for onProgress.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;
import android.util.Log;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

/**
 * 音频转码为AAC
 */
public class AudioTranscode {
    public static final String TAG = AudioTranscode.class.getSimpleName();
    private String mOutputPath;
    private String mInputPath;
    /**
     * A value of -1 marks an unset window; execute then converts the whole input.
     */
    private float mStartTime = -1.0f;
    private float mTotalTime = -1.0f;
    /**
     * Seconds added to the computed length of the window.
     */
    private static final float S_INCREASE_VALUE = 0.2f;
    IProcessCallback mProcess = null;
    /**
     * mCount counts in-range progress events, and mProcessCount holds the highest percentage seen
     * so far.
     */
    private int mCount = 0;
    private int mProcessCount = 0;

    @Deprecated
    public AudioTranscode(String inputPath, String outputPath) {
        this(inputPath, outputPath, null);
    }

    public AudioTranscode(String inputPath, String outputPath,
                          IProcessCallback callback) {
        mInputPath = inputPath;
        mOutputPath = outputPath;
        mProcess = callback;
    }

    @Deprecated
    public void setMediaTime(float startTime, float totalTime, IProcessCallback callback) {
        setMediaTime(startTime, totalTime);
        mProcess = callback;
    }

    /**
     * The second value is taken as an end time, e.g. 2000 and 7000 give a start of 2.0 s and a
     * length of 5.0 + 0.2 = 5.2 s. A negative value leaves the earlier settings untouched.
     */
    public void setMediaTime(float startTime, float totalTime) {
        if (startTime < 0f || totalTime < 0f) {
            return;
        }
        mStartTime = startTime / 1000.f;
        mTotalTime = (totalTime - startTime) / 1000.f + S_INCREASE_VALUE;
        mProcessCount = 0;
        mCount = 0;
    }

    public boolean execute() {
        // cmd
        StringBuilder builder = new StringBuilder();
        Log.i(TAG, "mInputPath: " + mInputPath);
        MediaInfo info = Ffprobe.getMediaInfo(mInputPath);
        // A failed probe and a file with no audio stream both give a null codec and make the run
        // fail.
        String audio_codec_name = info != null ? info.audio_codec_name : null;
        Log.i(TAG, "audio_codec_name: " + audio_codec_name);
        if (audio_codec_name == null) {
            if (mProcess != null) {
                mProcess.onFail();
            }
            Log.i(TAG, "audio_codec_name: onFail");
            return false;
        }

        // -ss before -i seeks the input, and -vn drops the video so the output holds audio only.
        if (mStartTime >= 0 && mTotalTime >= 0) {
            builder.append("ffmpeg ");
            builder.append("-ss ");
            builder.append(mStartTime);
            builder.append(" -i \"" + mInputPath + "\" ");
            builder.append("-t ");
            builder.append(mTotalTime + " ");
            builder.append("-c:a libfdk_aac ");
            builder.append("-vn ");
            builder.append("-y ");
            builder.append("\"" + mOutputPath + "\"");
        } else {
            builder.append("ffmpeg ");
            builder.append("-i \"" + mInputPath + "\" ");
            builder.append("-c:a libfdk_aac ");
            builder.append("-vn ");
            builder.append("-y ");
            builder.append("\"" + mOutputPath + "\"");
        }
        String cmd = builder.toString();
        Log.i(TAG, "cmd: " + cmd);
        // Passing mFfmpegCallback installs it as FFmpegCmd's static callback, so this run's
        // progress events reach it. The call also returns false when another command is already
        // running.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);
        Log.i(TAG, "audioTranscode isSuccessed:" + isSuccessed);
        if (mProcess != null && isSuccessed) {
            mProcess.onSuccess();
        } else {
            if (mProcess != null) {
                mProcess.onFail();
            }
        }
        return isSuccessed;
    }

    IFfmpegCallback mFfmpegCallback = new IFfmpegCallback() {
        @Override
        public void onCallback(Bundle pbundle) {
            if (pbundle != null) {
                double cur_time = pbundle.getDouble("frame_pts");
                if (mTotalTime > 0) {
                    // For example, frame_pts 2.6 with mTotalTime 5.2 gives 50. Without a window
                    // mTotalTime stays -1, and no progress is reported.
                    int processIndex = (int) ((cur_time / (double) (mTotalTime)) * 100);
                    Log.d(TAG,
                            "frame_pts=" + cur_time + " mTotalTime = " + mTotalTime);
                    if (mProcess != null) {
                        // Values outside 0..99 are ignored. The reported percentage never goes
                        // down, and only every tenth counted event reaches onProgress.
                        if (processIndex >= 0 && processIndex < 100) {
                            mCount++;
                            if (processIndex > mProcessCount) {
                                mProcessCount = processIndex;
                            }
                            // report progress once every 10 callbacks
                            if ((mCount % 10) == 0) {
                                mProcess.onProgress(mProcessCount);
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * In async mode the boolean from execute is dropped, so only the callback reports the outcome.
     */
    public void transcode(boolean async) {
        if (async) {
            ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {

                @Override
                public void run() {
                    execute();
                }
            });
        } else {
            execute();
        }
    }

}
