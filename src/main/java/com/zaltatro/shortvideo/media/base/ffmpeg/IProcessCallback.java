package com.zaltatro.shortvideo.media.base.ffmpeg;

/**
 * Progress and outcome of a media processing job (transcode, merge, import ...).
 */
public interface IProcessCallback {

    void onProgress(int progress);

    void onSuccess();

    void onFail();

    void onCancel();
}
