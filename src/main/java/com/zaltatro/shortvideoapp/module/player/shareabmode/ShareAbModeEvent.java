/*
 * Immutable event carrying an opus id and share type, matched by the guide delegate against the
 * current opus.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

/**
 * 分享值
 */

public class ShareAbModeEvent {

    public final String opusId;
    public final int shareType;

    public ShareAbModeEvent(String opusId, int shareType) {
        this.opusId = opusId;
        this.shareType = shareType;
    }
}
