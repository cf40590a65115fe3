package com.zaltatro.fanxing.core.modul.photo.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/** One comment on a photo: who wrote it, what, and when (seconds since 1970). */
public class PhotoCommentInfo implements ImageMarker {
    public long id;
    public long userId;
    public String nickName;
    public String content;
    public long addTime;
}
