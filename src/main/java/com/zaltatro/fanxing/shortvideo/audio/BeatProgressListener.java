/*
 * Adapts the per-audio progress callback to a single beat. Each onProgress call is forwarded to
 * onBeatProgress with the BeatEntity given at construction, and the audio argument is dropped.
 * onBeatProgress does nothing until overridden.
 */
package com.zaltatro.fanxing.shortvideo.audio;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class BeatProgressListener extends DownloadCallbackAdapter {
    private BeatEntity beat;

    public BeatProgressListener(BeatEntity beat) {
        this.beat = beat;
    }

    @Override
    public void onProgress(AudioEntity audio, int status, int errorCode) {
        onBeatProgress(beat, status, errorCode);
    }

    public void onBeatProgress(BeatEntity beat, int status, int errorCode) {
    }
}
