package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/** A singer of the singer catalog; a row whose name is its letter heads that letter's group. */
public class Singer implements ImageMarker {
    public String name;
    /** Index letter of the group the singer is listed under. */
    public String singerLetter;
}
