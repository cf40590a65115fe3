/*
 * Turns a pinch into a normalised zoom applied through a ZoomController, and tells an optional
 * external listener about each pinch event after handling it. At pinch start the Matrix is reset
 * to the scale that matches the controller's current zoom. Each onScale then multiplies that scale
 * by the detector's factor, kept within [minZoom, 4], and maps the result back to 0..1 before
 * applying it.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesturedetector;

import android.content.Context;
import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;

public class ZoomScaleMonitor extends ScaleGestureMonitor {
    private float minZoom = 1.f;
    /**
     * Only the x-scale entry is ever read, through getZoom; scaling about the pivot changes the
     * translation entries, not that value.
     */
    private Matrix scaleMatrix = new Matrix();
    private float[] matrixValues = new float[9];

    private ZoomController zoomController;
    private ScaleGestureDetector.OnScaleGestureListener externalScaleListener;

    private final int pivotX;
    private final int pivotY;

    public ZoomScaleMonitor(Context context) {
        super(context);
        this.pivotX = DisplayUtils.getScreenWidth(context) / 2;
        this.pivotY = DisplayUtils.getScreenHeight(context) / 2;
        // Field initialisers run after super() and before this statement, so this.scaleListener is
        // the anonymous listener below, not ScaleGestureMonitor's private field of the same name.
        setScaleListener(this.scaleListener);
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (zoomController != null) {
                float zoom = zoomController.getZoomValue();
                // Maps the controller's 0..1 zoom back to a matrix scale so the pinch continues
                // from the current zoom. Without a controller the matrix is not reset and keeps
                // the previous pinch's scale.
                float scale = scaleToZoom(zoom);
                LogUtil.debug("CameraScaleGesture", " onScaleBegin scale =" + scale + " zoom = " + zoom);
                scaleMatrix.reset();
                scaleMatrix.postScale(scale, scale, pivotX, pivotY);
            }
            if (externalScaleListener != null) {
                externalScaleListener.onScaleBegin(detector);
            }
            return super.onScaleBegin(detector);
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (externalScaleListener != null) {
                externalScaleListener.onScaleEnd(detector);
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom sent to the controller is derived from the matrix scale after this event's
            // factor is applied.
            float scale = getZoom();
            float factor = detector.getScaleFactor();
            // The direction comes from the raw factor, before either bound below rescales it.
            final boolean isIncrease = factor > 1.0f;
            // The bounds keep the new scale in [minZoom, 4]. At scale 3.5 a factor of 1.5 would
            // give 5.25, so the factor becomes 4 / 3.5, about 1.14.
            if (scale * factor < minZoom) {
                factor = minZoom / scale;
            }
            if (scale * factor > 4.0f) {
                factor = 4.f / scale;
            }
            scaleMatrix.postScale(factor, factor, pivotX, pivotY);
            float zoomValue = computeZoom(getZoom(), isIncrease);
            LogUtil.debug("CameraScaleGesture", " scale =" + scale + " scaleFactor = " + factor + " zoomValue= " + zoomValue);
            if (externalScaleListener != null) {
                externalScaleListener.onScale(detector);
            }
            return true;
        }

        private float computeZoom(float scale, boolean isIncrease) {
            // Linear map of [minZoom, 4] onto [0, 1]: scale 2.5 gives (2.5 - 1) / 3 = 0.5.
            float sf = (scale - minZoom) / (4.0f - minZoom);
            sf = ZoomController.clamp(sf);
            if (zoomController != null) {
                zoomController.applyZoom(sf, isIncrease);
            }
            return sf;
        }

        private float scaleToZoom(float zoom) {
            // Inverse of computeZoom's mapping: zoom 0.5 gives 0.5 * 3 + 1 = 2.5.
            return zoom * (4.0f - minZoom) + minZoom;
        }
    };

    public float getZoom() {
        scaleMatrix.getValues(matrixValues);
        return matrixValues[0];
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    public void setExternalScaleListener(ScaleGestureDetector.OnScaleGestureListener scaleListener) {
        this.externalScaleListener = scaleListener;
    }
}
