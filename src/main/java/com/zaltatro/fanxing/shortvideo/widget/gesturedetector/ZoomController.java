/*
 * Gives gesture monitors one interface, through ZoomCallback, to a zoom held elsewhere, on a
 * normalised 0 to 1 scale.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesturedetector;

public class ZoomController {
    public interface ZoomCallback {
        float getZoom();

        void setZoom(float zoom, boolean isIncrease);
    }

    private ZoomCallback zoomCallback;

    public ZoomController(ZoomCallback zoomCallback) {
        this.zoomCallback = zoomCallback;
    }

    public void applyZoom(float zoom, boolean isIncrease) {
        if (zoomCallback != null) {
            zoomCallback.setZoom(clamp(zoom), isIncrease);
        }
    }

    public float getZoomValue() {
        if (zoomCallback != null) {
            return zoomCallback.getZoom();
        }
        // Without a callback the zoom reads as 0, the bottom of the range.
        return 0f;
    }

    /**
     * Pins a value into [0, 1]: 1.3 gives 1, -0.2 gives 0, and 0.4 is unchanged.
     */
    public static float clamp(float value) {
        return Math.min(Math.max(value, 0.0f), 1.0f);
    }
}
