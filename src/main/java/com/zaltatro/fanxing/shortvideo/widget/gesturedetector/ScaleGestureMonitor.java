/*
 * Supplies GestureMonitor with a ScaleGestureDetector built lazily from the pinch listener given
 * to setScaleListener.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesturedetector;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * 两指扩张缩放的基类
 */
public class ScaleGestureMonitor extends GestureMonitor {
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private ScaleDetectorWrapper scaleDetector;


    public ScaleGestureMonitor(Context context) {
        super(context);
    }


    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    @Override
    public IDetector getDetector() {
        // The detector is created on the first call after a listener is set and then kept, so a
        // later setScaleListener does not reach an existing detector.
        if (scaleDetector == null && scaleListener != null) {
            scaleDetector = new ScaleDetectorWrapper(context, scaleListener);
        }
        return scaleDetector;
    }


    /**
     * Adds no behaviour of its own; it lets ScaleGestureDetector's inherited onTouchEvent serve as
     * the IDetector used by GestureMonitor.
     */
    class ScaleDetectorWrapper extends ScaleGestureDetector implements IDetector {
        public ScaleDetectorWrapper(Context context, OnScaleGestureListener listener) {
            super(context, listener);
        }
    }
}
