package com.davemorrissey.labs.subscaleview;

import android.graphics.BitmapFactory;

/**
 * Stand-in for the scale helper that the app kept beside subsampling-scale-image-view (served
 * 3.10.0 has no such class): the scale at which an image fits a target box. Source sizes that are
 * not positive are read from the file's bounds.
 */
public final class ScaleUtils {

    private ScaleUtils() {
    }

    /** Returns the largest scale at which srcWidth x srcHeight fits targetWidth x targetHeight. */
    public static float computeScale(String path, int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            srcWidth = options.outWidth;
            srcHeight = options.outHeight;
        }
        if (srcWidth <= 0 || srcHeight <= 0) {
            return 1f;
        }
        return Math.min(targetWidth / (float) srcWidth, targetHeight / (float) srcHeight);
    }
}
