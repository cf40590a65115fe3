package com.zaltatro.svplayer.listplayer.cover;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A cover image that fits a container the way the player fits its video, so that the cover
 * and the first frame line up.
 */
public class ResizeImageView extends AppCompatImageView {

    private int containerWidth;
    private int containerHeight;

    public ResizeImageView(Context context) {
        super(context);
    }

    public ResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the container's size and scales the image by the fit mode: 1 fit inside, 2 stretch,
     * 3 crop to fill, 4 crop a portrait image and fit the rest.
     */
    public void resize(int fitMode, int width, int height, int imageWidth, int imageHeight) {
        containerWidth = width;
        containerHeight = height;
        if (fitMode == 2) {
            setScaleType(ScaleType.FIT_XY);
        } else if (fitMode == 3 || (fitMode == 4 && imageHeight >= imageWidth)) {
            setScaleType(ScaleType.CENTER_CROP);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (containerWidth > 0 && containerHeight > 0) {
            setMeasuredDimension(resolveSize(containerWidth, widthMeasureSpec),
                    resolveSize(containerHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
