package com.zaltatro.shortvideo.media.process;

/**
 * The video stream of a source: its size, rotation in degrees and duration in milliseconds.
 */
public class FormatInfo {
    public int width;
    public int height;
    public int rotateAngle;
    public long vidoeDuration;
}
