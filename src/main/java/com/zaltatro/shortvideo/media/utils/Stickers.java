package com.zaltatro.shortvideo.media.utils;

/**
 * A template's sticker sequence: images baseName0type .. baseName(count-1)type, played cycleNum
 * times (-1 repeats, -2 holds the last image).
 */
public class Stickers {
    private int count;
    private String baseName;
    private String type;
    private int cycleNum;

    public int getCount() {
        return count;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getType() {
        return type;
    }

    public int getCycleNum() {
        return cycleNum;
    }
}
