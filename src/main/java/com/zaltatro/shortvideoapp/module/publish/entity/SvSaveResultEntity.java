package com.zaltatro.shortvideoapp.module.publish.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * The server's answer to saving a published video: the new video's id, its title and its review
 * status.
 */
public class SvSaveResultEntity implements ImageMarker {
    public String id;
    public String title;
    public int status;
}
