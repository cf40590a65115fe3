package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A camera preview surface that, while its size is fixed, keeps the recorded video's 9:16 shape
 * like {@link RatioFrameLayout}; otherwise it measures like a plain GLSurfaceView.
 */
public class RatioGLSurfaceView extends GLSurfaceView {

    private boolean fixSize;

    public RatioGLSurfaceView(Context context) {
        super(context);
    }

    public RatioGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixSize(boolean fixSize) {
        if (this.fixSize != fixSize) {
            this.fixSize = fixSize;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixSize) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.round(width * RatioFrameLayout.RATIO));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
