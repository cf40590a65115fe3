/*
 * A thin front over MediaProcess. The constructor builds one MediaProcess from the hardware flag,
 * the sources and the destination path. Each method passes its arguments straight through, so any
 * call order, threading and callback rules are those of MediaProcess.
 */
package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.MediaProcess;

import java.util.List;

/**
 * Writes effects into a list of sources and joins them into one output file.
 */
public class MediaProcessApi {
    /**
     * Final and made once, so one api object drives one process for one source list and one
     * destination.
     */
    private final MediaProcess mMediaProcess;

    public MediaProcessApi(boolean useHardware, List<SourceInfo> sourceInfoList, String destPath) {
        mMediaProcess = new MediaProcess(useHardware, sourceInfoList, destPath);
    }

    public void setCallback(IProcessCallback callback) {
        mMediaProcess.setCallback(callback);
    }

    public void init(TranscodingEffectParam effectParam, VideoProcessParam videoParam, AudioProcessParam audioParam) {
        mMediaProcess.init(effectParam, videoParam, audioParam);
    }

    public void start() {
        mMediaProcess.start();
    }

    public void cancel() {
        mMediaProcess.cancel();
    }
}
