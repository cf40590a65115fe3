/*
 * Joins several media files into one without re-encoding, using ffmpeg's concat demuxer on the
 * list file named in the constructor. merge runs the command on a background executor. If a
 * callback was passed, it reports onSuccess or onFail. A null list or output path fails at once
 * without running ffmpeg.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.util.Log;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

public class VideoMerge {
    public static final String TAG = VideoMerge.class.getSimpleName();
    private String mOutputPath = null;
    private String mInFileList = null;
    IProcessCallback mProcess = null;

    public VideoMerge(String inFileList, String outputPath, IProcessCallback process) {
        mInFileList = inFileList;
        mOutputPath = outputPath;
        mProcess = process;
        Log.i(TAG, "video merge mInFileList:" + mInFileList + " mOutputPath:" + mOutputPath);
    }

    private void mergeInternal() {
        StringBuilder cmd = new StringBuilder();
        Log.i(TAG, "mergeInternal start");
        if (mInFileList == null || mOutputPath == null) {
            if (mProcess != null) {
                mProcess.onFail();
            }
            return;
        }

        cmd.append("ffmpeg ");
        // -safe 0 lets the list hold absolute or unusual paths. -c copy copies streams unchanged,
        // so the inputs need matching codecs and parameters.
        cmd.append("-f concat -safe 0 ");
        cmd.append("-i \"" + mInFileList + "\" ");
        cmd.append("-c copy ");
        cmd.append("-y ");
        cmd.append("\"" + mOutputPath + "\"");
        Log.i(TAG, "cmd: " + cmd.toString());
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd.toString(), null);
        if (isSuccessed) {
            Log.i(TAG, "mergeInternal isSuccessed:" + isSuccessed);
        } else {
            Log.i(TAG, "mergeInternal isFailed:" + isSuccessed);
        }

        if (mProcess != null && isSuccessed) {
            mProcess.onSuccess();
        } else if (mProcess != null) {
            mProcess.onFail();
        }
    }

    public void merge() {
        // Returns at once; the callback is then called on the executor's thread.
        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
            @Override
            public void run() {
                mergeInternal();
            }
        });
    }
}
