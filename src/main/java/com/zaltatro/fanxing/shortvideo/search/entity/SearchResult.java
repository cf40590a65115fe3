package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;

/** A search result page: audios, or beats for a beat search. */
public class SearchResult {
    public AudioListEntity audioListEntity;
    public BeatListEntity beatListEntity;
}
