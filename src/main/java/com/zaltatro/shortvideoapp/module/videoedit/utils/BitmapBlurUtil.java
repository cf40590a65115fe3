package com.zaltatro.shortvideoapp.module.videoedit.utils;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;

/**
 * Blurs the thumbnails of the split strip with Fresco's iterative box blur.
 */
public class BitmapBlurUtil {
    private static final int MAX_RADIUS = 25;

    /**
     * A blurred copy of source, made with the given radius (at most 25) and number of box-blur
     * passes. A null source, or a radius below 1, gives the source back.
     */
    public static Bitmap blur(Bitmap source, int radius, int iterations) {
        if (source == null || radius < 1) {
            return source;
        }
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        if (out == null) {
            return source;
        }
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(out, Math.max(1, iterations), Math.min(radius, MAX_RADIUS));
        return out;
    }
}
