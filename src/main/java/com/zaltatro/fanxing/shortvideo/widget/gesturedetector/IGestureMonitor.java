package com.zaltatro.fanxing.shortvideo.widget.gesturedetector;

/** Watches a view's touches through its detector; null while it has none yet. */
public interface IGestureMonitor {
    IDetector getDetector();
}
