package com.zaltatro.shortvideo.media.record;

/**
 * Told how many bodies the beauty-body detection finds in the camera frames.
 */
public interface STBeautyBodyCallback {
    void onBodyCountChange(int bodyCount);
}
