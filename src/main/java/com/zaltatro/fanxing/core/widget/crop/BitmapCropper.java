package com.zaltatro.fanxing.core.widget.crop;

import android.graphics.Bitmap;

/** Cuts a rectangle out of a bitmap. */
public class BitmapCropper {

    /** The part of bitmap at (x, y) of width x height, or null when it does not fit. */
    public static Bitmap crop(Bitmap bitmap, int x, int y, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(bitmap, x, y, width, height);
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            return null;
        }
    }
}
