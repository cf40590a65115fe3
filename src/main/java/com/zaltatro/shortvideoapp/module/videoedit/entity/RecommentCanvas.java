package com.zaltatro.shortvideoapp.module.videoedit.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * A recommended canvas image from the server: its id, download link and thumbnail. downloadTag and
 * targetPath are set on the device while and after the image downloads.
 */
public class RecommentCanvas implements ImageMarker {
    public String id;
    public String link;
    public String thumb;
    public String downloadTag;
    public String targetPath;
}
