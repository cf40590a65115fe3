package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * One photo of a user's album: its id, its image url and how many comments it has (-1 until
 * the count has been loaded).
 */
public class PhotoInfo implements ImageMarker {
    public int photoId;
    public String url;
    public int discussCount = -1;
}
