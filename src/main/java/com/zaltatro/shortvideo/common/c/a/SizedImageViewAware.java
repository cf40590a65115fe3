package com.zaltatro.shortvideo.common.c.a;

import android.widget.ImageView;

/**
 * ImageView target that reports the given width and height when they are positive.
 */
public class SizedImageViewAware extends com.nostra13.universalimageloader.core.c.b_2 {

    private int width;

    private int height;

    public SizedImageViewAware(ImageView imageView,
                               int width, int height) {
        super(imageView);
        this.width = width;
        this.height = height;

    }

    /**
     * A width of 0 or less falls back to super.a(); for example, 0 keeps the view's own value.
     */
    @Override
    public int a() {
        if (width > 0) {
            return width;
        }
        return super.a();
    }

    /**
     * Same rule as a(): a height of 0 or less falls back to super.b().
     */
    @Override
    public int b() {
        if (height > 0) {
            return height;
        }
        return super.b();
    }

}
