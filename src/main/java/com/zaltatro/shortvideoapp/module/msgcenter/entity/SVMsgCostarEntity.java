package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * A costar message: who made a costar video with the user's video, its title, cover and id, and
 * when (in seconds).
 */
public class SVMsgCostarEntity implements ImageMarker {
    public String nick_name;
    public String title;
    public String video_id;
    public String video_cover;
    public long time;
}
