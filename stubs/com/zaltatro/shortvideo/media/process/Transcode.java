/*
 * Stand-in: the native video/audio encoder and muxer that write the transcoded file are not
 * rebuilt here. This class keeps the output settings; start() reports onFail, since no file can
 * be written, and cancel() reports onCancel.
 */
package com.zaltatro.shortvideo.media.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;

public class Transcode {

    private final String mDestPath;
    private long mDurationMs;
    private IProcessCallback mCallback;
    private boolean mCancelled;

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
    }

    public void start() {
        if (mCallback != null && !mCancelled) {
            mCallback.onFail();
        }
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
