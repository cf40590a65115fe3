package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/** The user's local-upload permission: forbidden (1), an appeal pending (1), a warning to show first (1). */
public class LocalUploadEntity implements ImageMarker {
    public int forbidUpload;
    public int appealing;
    public int needWarn;
}
