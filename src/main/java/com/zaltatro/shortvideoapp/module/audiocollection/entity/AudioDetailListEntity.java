package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.common.entity.OpusListEntity;

/**
 * A song's detail page: one page of the videos made with the song.
 */
public class AudioDetailListEntity implements ImageMarker {
    public OpusListEntity videos;
}
