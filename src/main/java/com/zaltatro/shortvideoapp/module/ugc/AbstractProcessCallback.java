package com.zaltatro.shortvideoapp.module.ugc;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

/**
 * A media job callback that remembers how the job ended; subclasses handle progress and cancel.
 * getResult is null until the job succeeds or fails.
 */
public abstract class AbstractProcessCallback implements IProcessCallback {

    private volatile Boolean result;

    @Override
    public void onSuccess() {
        result = true;
    }

    @Override
    public void onFail() {
        result = false;
    }

    public Boolean getResult() {
        return result;
    }
}
