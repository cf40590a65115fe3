package com.zaltatro.moe.videoupload.eidtvideo.view;

/**
 * Told by the video trimmer while the user drags its range (times in milliseconds).
 */
public interface OnTrimListener {
    void onDragTrim();

    void onDragSeekTo(long timeMS);

    void onDragProgressPos(long start, long end);

    void onStopDragTrim();
}
