package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/** An audio catalog shown as a tab of the song choice page. */
public class AudioCatalog implements ImageMarker {
    public String name;
}
