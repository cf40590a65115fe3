/*
 * A VideoEvent that carries both the ShareTarget to share to and the CaptureResult to be shared
 * for that video.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.shortvideo.core.share.ShareTarget;

public class ShareCaptureEvent extends VideoEvent {

    public ShareTarget shareParam;
    public CaptureResult captureResult;

    public ShareCaptureEvent(String videoId, ShareTarget shareParam, CaptureResult captureResult) {
        super(videoId);
        this.shareParam = shareParam;
        this.captureResult = captureResult;
    }
}
