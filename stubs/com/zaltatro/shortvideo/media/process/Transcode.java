/*
 * Stand-in: the native video/audio encoder and muxer that write the transcoded file are not
 * rebuilt here. It passes its input through: start() copies the video source that setExtractor
 * named to the output file (the first one; later sections keep that file) and reports onSuccess.
 * Without a source (pictures, or audio left out) nothing can be written and it reports onFail.
 * cancel() reports onCancel.
 */
package com.zaltatro.shortvideo.media.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;

import com.zaltatro.common.util.FileUtils;

import java.io.File;

public class Transcode {

    private final String mDestPath;
    private long mDurationMs;
    private IProcessCallback mCallback;
    private boolean mCancelled;
    private String mSourcePath;
    private boolean mWritten;

    public Transcode(String destPath, String comment, int width, int height, long durationMs,
                     AudioProcessParam audioProcessParam) {
        mDestPath = destPath;
        mDurationMs = durationMs;
    }

    public void setCallback(IProcessCallback callback) {
        mCallback = callback;
    }

    public void setDurationMs(long durationMs) {
        mDurationMs = durationMs;
    }

    /** The extractor whose audio is written for the section from startMs to endMs. */
    public void setExtractor(FfmpegExtractor extractor, long startMs, long endMs) {
        if (extractor != null && mSourcePath == null) {
            mSourcePath = extractor.getDataSource();
        }
    }

    public void start() {
        if (mCallback == null || mCancelled) {
            return;
        }
        if (!mWritten && (mSourcePath == null || !FileUtils.copyFile(new File(mSourcePath), new File(mDestPath)))) {
            mCallback.onFail();
            return;
        }
        mWritten = true;
        mCallback.onSuccess();
    }


    public void writeVideo(byte[] rgba, long ptsMs, int width, int height) {
    }

    public void cancel() {
        mCancelled = true;
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    public void release() {
        mCallback = null;
    }
}
