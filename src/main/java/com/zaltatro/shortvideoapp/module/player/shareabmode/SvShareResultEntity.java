package com.zaltatro.shortvideoapp.module.player.shareabmode;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * Reply to a share-for-reward request.
 */
public class SvShareResultEntity implements ImageMarker {
    /**
     * Draws left today after the one just used; kept here so the share panel can show it.
     */
    public static int sLocalRemainCount;

    /** 1 when this video was already rewarded. */
    public int repeat;
    /** Draws the server still counts for today, this one included. */
    public int remain;
}
