package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview;

/**
 * Receives the scale and drag gestures that {@link ScaleDragGestureHandler} recognises.
 */
public interface ScaleDragListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
