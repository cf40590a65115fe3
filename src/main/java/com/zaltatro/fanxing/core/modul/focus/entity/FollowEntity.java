package com.zaltatro.fanxing.core.modul.focus.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/** Whether the logged-in user follows another user: isFollow is 1 when they do. */
public class FollowEntity implements ImageMarker {
    public int isFollow;
}
