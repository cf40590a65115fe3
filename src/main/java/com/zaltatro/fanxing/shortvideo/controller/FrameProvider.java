package com.zaltatro.fanxing.shortvideo.controller;

import android.graphics.Bitmap;

/**
 * Gives the frames of one video for a thumbnail strip, one frame every interval.
 */
public interface FrameProvider {
    void start();

    /** Time between two strip frames, in the video's time unit. */
    void setFrameInterval(long interval);

    /** The frame at the given strip position, or null when it cannot be read. */
    Bitmap getFrame(int position);

    void release();
}
