/*
 * Implements AudioDownloadCallback with empty methods, so subclasses override only the
 * notifications they need and ignore the rest.
 */
package com.zaltatro.fanxing.shortvideo.audio;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class DownloadCallbackAdapter implements AudioDownloadCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(AudioEntity audio, int status, int errorCode) {
    }

    @Override
    public void onError(int errorType) {
    }
}
