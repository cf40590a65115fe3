package com.zaltatro.fanxing.shortvideo.song.entity;

import java.util.List;
import java.util.Map;

/** The flattened singer list with the row of each letter's header and the letters in order. */
public class SingerIndex {
    public Map<String, Integer> positions;
    public List<Singer> singers;
    public String[] letters;
}
