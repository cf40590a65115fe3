package com.zaltatro.shortvideo.common.c.a;

import android.widget.ImageView;

/**
 * ImageView target that reports the given width and height when they are positive.
 */
public class SizedImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {

    private int width;

    private int height;

    public SizedImageViewAware(ImageView imageView,
                               int width, int height) {
        super(imageView);
        this.width = width;
        this.height = height;

    }

    /**
     * A width of 0 or less falls back to super.getWidth(); for example, 0 keeps the view's own value.
     */
    @Override
    public int getWidth() {
        if (width > 0) {
            return width;
        }
        return super.getWidth();
    }

    /**
     * Same rule as getWidth(): a height of 0 or less falls back to super.getHeight().
     */
    @Override
    public int getHeight() {
        if (height > 0) {
            return height;
        }
        return super.getHeight();
    }

}
