/*
 * Turns a long press followed by a vertical drag into a normalised zoom on a ZoomController, and
 * tells a ZoomListener about the start, each change and the end. onLongPress records the press
 * height and the starting zoom, and locks the zoom. onScroll acts only while longPressed is set
 * and maps the upward drag distance to 0..1. handleTouchEvent ends the zoom on up or cancel,
 * before the base class sees the event.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesturedetector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

import java.lang.reflect.Field;

public class ZoomScrollGestureMonitor extends ScrollGestureDetectorMonitor {
    private float currentY = 0.f;
    /**
     * Drag length in pixels that, together with startOffset, spans the zoom range; the value of 1
     * stays until setMaxDistance replaces it.
     */
    private float maxDistance = 1.f;
    private boolean longPressed = false;
    private ZoomController zoomController;
    private ZoomListener zoomListener;
    /**
     * Set at each long press and cleared once the drag reaches the zoom that was current at that
     * moment, so the zoom does not jump from its starting value to the first drag position.
     */
    private boolean zoomLocked = false;
    private float startZoomY = 0.f;

    public interface ZoomListener {
        void onZoomStart();

        void onZoomEnd();

        void onZoomChanged();
    }

    public ZoomScrollGestureMonitor(final Context context) {
        super(context);

        new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return super.onScale(detector);
            }
        });

        setGestureListener(scrollListener);
    }

    private GestureDetector.SimpleOnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {

        float pressY = 0.f;
        float startOffset = DisplayUtils.dip2px(AppContext.getContext(), 80.0F);
        float endOffset = DisplayUtils.dip2px(AppContext.getContext(), 40.0F);

        @Override
        public void onLongPress(MotionEvent e) {
            Logger.debug("CameraScrollGestureDetectorMonitor", " onLongPress " + e.getRawY());
            // Raw screen coordinates make the drag measurement independent of where the view sits.
            pressY = e.getRawY();
            longPressed = true;
            startZoom();
            // Clear the detector's long-press flag so that following moves are still delivered to onScroll
            try {
                Field field = GestureDetector.class.getDeclaredField("mInLongPress");
                field.setAccessible(true);
                // getDetector returns the GestureDetector subclass, so the field declared on
                // GestureDetector can be set on it. A failure is only printed, and the long press
                // has already started the zoom.
                field.setBoolean(getDetector(), false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!longPressed) {//判断是否长按
                return false;
            }
            currentY = e2.getRawY();
            Logger.debug("CameraScrollGestureDetectorMonitor", " onScroll getRawY=" + currentY);
            // Example: pressY 1500, currentY 1000, offsets converting to 240 and 120 px and
            // maxDistance 1000 give (500 - 120) / (1000 - 240) = 0.5. The first endOffset pixels
            // of upward drag clamp to 0.
            float offsetY = pressY - currentY - endOffset;
            float realStartOffset = maxDistance - startOffset;
            float zoomValue = ZoomController.clamp(offsetY / realStartOffset);
            // GestureDetector's distanceY is the previous y minus the current y, so it is positive
            // while the finger moves up.
            final boolean isIncrease = distanceY > 0;
            // Once unlocked, the zoom stays unlocked until the next long press, even if the finger
            // moves back down. With a starting zoom of 0.6, drag positions that map below 0.6
            // change nothing.
            if (startZoomY <= zoomValue) {
                zoomLocked = false;
            }
            onZoom(zoomValue, isIncrease);
            return false;
        }
    };

    @Override
    protected boolean handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // finishZoom runs only if a long press began, and longPressed is cleared so that
                // later scrolls without a new long press are ignored.
                if (longPressed) {
                    finishZoom();
                }
                longPressed = false;
                break;
        }
        return super.handleTouchEvent(event);
    }

    public void setMaxDistance(int maxDistance) {
        if (maxDistance <= 0) {
            throw new RuntimeException("maxDistance \u4e0d\u80fd\u4e3a\u5c0f\u4e8e\u6216\u7b49\u4e8e0\u7684\u6570");
        }
        this.maxDistance = maxDistance;
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    private void startZoom() {
        if (zoomListener != null) {
            zoomListener.onZoomStart();
        }
        if (zoomController != null) {
            startZoomY = zoomController.getZoomValue();
        }
        zoomLocked = true;
    }

    private void onZoom(float zoomValue, boolean increase) {
        Logger.debug("CameraScrollGestureDetectorMonitor", " onZoom  zoomValue = " + zoomValue + "  isIncrease =" + increase);
        // onZoomChanged is still reported while the zoom is locked, though no zoom is applied.
        if (!zoomLocked && zoomController != null) {
            zoomController.applyZoom(zoomValue, increase);
        }
        if (zoomListener != null) {
            zoomListener.onZoomChanged();
        }
    }

    private void finishZoom() {
        Logger.debug("CameraScrollGestureDetectorMonitor", " onZoomEnd");
        if (zoomListener != null) {
            zoomListener.onZoomEnd();
        }
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }
}
