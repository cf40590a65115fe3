package com.zaltatro.fanxing.core.widget.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zaltatro.fanxing.core.common.utils.BitmapUtils;
import com.zaltatro.fanxing.core.common.utils.ImageUtils;

import java.io.File;

/** A picture found on the device: its file and its pixels. */
public class CropResult {
    private static final int MAX_SIDE = 1280;

    private final String path;

    CropResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The picture decoded to at most 1280 pixels a side, turned upright by its exif rotation when
     * rotateAsNeeded is true; null when the file cannot be decoded.
     */
    public Bitmap getBitmap(boolean rotateAsNeeded) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        int req = Math.min(side, MAX_SIDE);
        Bitmap bitmap = BitmapUtils.decodeFile(new File(path), req, req);
        if (bitmap == null || !rotateAsNeeded) {
            return bitmap;
        }
        int rotation = ImageUtils.getRotation(path);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
