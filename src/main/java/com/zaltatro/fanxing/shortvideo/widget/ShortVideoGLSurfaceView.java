package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** The camera preview surface of the recorder; it remembers which record mode it shows. */
public class ShortVideoGLSurfaceView extends GLSurfaceView {
    private int recordMode;

    public ShortVideoGLSurfaceView(Context context) {
        super(context);
    }

    public ShortVideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordMode(int recordMode) {
        if (this.recordMode != recordMode) {
            this.recordMode = recordMode;
            requestLayout();
        }
    }
}
