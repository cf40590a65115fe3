package com.zaltatro.fanxing.shortvideo.entity;

/** A recording length choice: the shortest and longest recording, in seconds. */
public class SvRecordTimeLimit {
    private int min;
    private int max;

    public SvRecordTimeLimit(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public int getMinMs() {
        return min * 1000;
    }

    public int getMaxMs() {
        return max * 1000;
    }
}
