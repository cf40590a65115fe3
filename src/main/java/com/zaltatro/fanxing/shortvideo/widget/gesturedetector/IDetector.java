package com.zaltatro.fanxing.shortvideo.widget.gesturedetector;

import android.view.MotionEvent;

/** A gesture detector that a GestureMonitor feeds touch events to. */
public interface IDetector {
    boolean onTouchEvent(MotionEvent event);
}
