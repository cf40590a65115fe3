/*
 * An event pairing a video id, held by the VideoEvent base, with the CaptureResult made for that
 * video.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;

public class CaptureVideoEvent extends VideoEvent {

    public CaptureResult captureResult;

    public CaptureVideoEvent(String videoId, CaptureResult captureResult) {
        super(videoId);
        this.captureResult = captureResult;
    }
}
