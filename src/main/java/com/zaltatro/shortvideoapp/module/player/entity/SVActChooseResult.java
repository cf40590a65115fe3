package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * The server's answer to an activity question choice: the text to show on success.
 */
public class SVActChooseResult implements ImageMarker {
    public String text;
}
