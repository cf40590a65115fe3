package com.zaltatro.shortvideoapp.module.player.share;

/**
 * Where a played video came from, as statistics report it: the list it was opened from and the
 * recommendation that put it there. OpusInfo carries these fields from the server's JSON.
 */
public class VideoSourceInfo {
    public String videoFrom;
    public String recommendId;
}
