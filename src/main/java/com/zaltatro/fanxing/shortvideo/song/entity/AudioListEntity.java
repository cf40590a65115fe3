package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

/** One page of an audio list: its audios, whether more pages follow and the next page's attach value. */
public class AudioListEntity implements ImageMarker {
    public List<AudioEntity> list;
    public boolean hasNext;
    public int attach;
}
