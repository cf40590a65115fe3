package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

/** The singers listed under one index letter (title). */
public class SingerCatalogGroupEntity implements ImageMarker {
    public String title;
    public List<Singer> singers;
}
