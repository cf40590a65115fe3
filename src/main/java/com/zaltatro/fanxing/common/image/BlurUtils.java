package com.zaltatro.fanxing.common.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;

/** Blurs bitmaps for backgrounds, with Fresco's iterative box blur. */
public class BlurUtils {
    /** Fresco's box blur takes at most this radius and this many pixels a side. */
    private static final int MAX_PASS_RADIUS = 25;
    private static final int MAX_SIDE = 2048;

    /**
     * A blurred copy of source; the source is left as it is. A radius above 25 is reached with
     * more passes of radius 25. Answers null for a null source or a radius below 1.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return null;
        }
        Bitmap out;
        int longest = Math.max(source.getWidth(), source.getHeight());
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            out = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)),
                    Math.max(1, (int) (source.getHeight() * scale)), true);
            if (!out.isMutable() || out.getConfig() != Bitmap.Config.ARGB_8888) {
                out = out.copy(Bitmap.Config.ARGB_8888, true);
            }
        } else {
            out = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int passes = (radius + MAX_PASS_RADIUS - 1) / MAX_PASS_RADIUS;
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(out, passes, Math.min(radius, MAX_PASS_RADIUS));
        return out;
    }
}
