/*
 * Receives an audio download's start signal, per-audio status updates with an error code, and a
 * failure type.
 */
package com.zaltatro.fanxing.shortvideo.audio;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public interface AudioDownloadCallback {
    void onStart();

    void onProgress(AudioEntity audio, int status, int errorCode);

    void onError(int errorType);
}
