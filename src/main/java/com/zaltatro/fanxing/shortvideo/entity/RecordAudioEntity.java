package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.PlayEntity;

/**
 * Play answer for a record audio: where it plays from, whether only a part of the track is
 * served, whether it was replaced, and the full track's window (info).
 */
public class RecordAudioEntity implements ImageMarker {
    public PlayEntity play;
    public boolean is_part;
    public boolean is_replace;
    public Info info;

    public static class Info {
        public int start;
        public int end;
        public int duration;
        public String audio_name;
        public String hash;
    }
}
