package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.PlayEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

/**
 * Beat info answer: the beat itself (kadian), where its music plays from, whether the user may
 * use it and whether its audio was replaced.
 */
public class RecordBeatEntity implements ImageMarker {
    public BeatEntity kadian;
    public PlayEntity play;
    public boolean can_use;
    public boolean is_replace;
}
