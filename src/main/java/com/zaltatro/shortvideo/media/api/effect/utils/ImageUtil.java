package com.zaltatro.shortvideo.media.api.effect.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Image helpers for the effect pipeline.
 */
public class ImageUtil {

    /** The rotation in degrees (0, 90, 180 or 270) that a picture's EXIF orientation asks for. */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
