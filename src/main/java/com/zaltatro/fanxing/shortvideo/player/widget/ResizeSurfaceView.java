package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A video surface that measures itself from its container's size and the video's aspect ratio
 * (the same rule as SVResizeImageView, so that the first frame and the video line up).
 */
public class ResizeSurfaceView extends TextureView {

    /** Fit inside, but fill the container when less than a fifth of it would stay empty. */
    private static final int MODE_FIT_OR_FILL = 4;

    private int viewWidth;
    private int viewHeight;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Works out the view size for a video of videoWidth:videoHeight in the container. Any mode
     * fits the video inside; mode 4 fills the container when the space left is under a fifth.
     */
    public void setResizeParams(int resizeMode, int containerWidth, int containerHeight, int videoWidth, int videoHeight) {
        if (containerWidth <= 0 || containerHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float containerRatio = (float) containerWidth / containerHeight;
        float videoRatio = (float) videoWidth / videoHeight;
        if (videoRatio > containerRatio) {
            viewWidth = containerWidth;
            viewHeight = (int) (containerWidth / videoRatio);
            if (resizeMode == MODE_FIT_OR_FILL && containerHeight - viewHeight < containerHeight / 5f) {
                viewHeight = containerHeight;
                viewWidth = (int) (containerHeight * videoRatio);
            }
        } else {
            viewHeight = containerHeight;
            viewWidth = (int) (containerHeight * videoRatio);
            if (resizeMode == MODE_FIT_OR_FILL && containerWidth - viewWidth < containerWidth / 5f) {
                viewWidth = containerWidth;
                viewHeight = (int) (containerWidth / videoRatio);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewWidth != 0 && viewHeight != 0) {
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }
}
