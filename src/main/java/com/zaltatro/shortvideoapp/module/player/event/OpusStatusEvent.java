/*
 * Plain data holder pairing a success flag with the opus it concerns.
 */
package com.zaltatro.shortvideoapp.module.player.event;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class OpusStatusEvent {
    public OpusInfo opusInfo;
    public boolean success;

    public OpusStatusEvent(boolean success, OpusInfo opusInfo) {
        this.success = success;
        this.opusInfo = opusInfo;
    }

}
