package com.zaltatro.shortvideo.media.base.api;

/**
 * How a picture is placed in a video frame: scaled to target size, put at targetX, targetY on a
 * total-size canvas filled with backgroundColor (an ffmpeg colour), shown for durationS seconds
 * (0 or less: no limit).
 */
public class TranscodeParams {
    public int targetWidth;
    public int targetHeight;
    public int totalWidth;
    public int totalHeight;
    public int targetX;
    public int targetY;
    public String backgroundColor = "black";
    public float durationS;
}
