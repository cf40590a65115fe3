package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.List;

/**
 * One page of beats, as the server sends it.
 */
public class BeatListEntity implements ImageMarker {
    public boolean hasNext;
    public List<BeatEntity> list;
}
