package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * Whether the costar (duet) entry is open for the user: enable is 1 when it is.
 */
public class CostarEnable implements ImageMarker {
    public int enable;
}
