/*
 * Event wrapping an updated OpusInfo, whose biz_extend the guide delegate copies onto the matching
 * current opus.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 *分享ab，opus被更新
 */

public class ShareOpusUpdateEvent {

    public OpusInfo opus;

    public ShareOpusUpdateEvent(OpusInfo opus) {
        this.opus = opus;
    }
}
