package com.zaltatro.shortvideo.media.utils;

/**
 * A template's background colour (channels 0..255) for the source at videoIndex.
 */
public class Rgb {
    private int r;
    private int g;
    private int b;
    private int videoIndex;

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    public int getVideoIndex() {
        return videoIndex;
    }
}
