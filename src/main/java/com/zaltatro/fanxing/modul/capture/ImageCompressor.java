package com.zaltatro.fanxing.modul.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaltatro.fanxing.core.common.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Captures views into bitmaps, shrinks them and saves them as JPEG files for sharing. */
public class ImageCompressor {

    /** The view drawn into a new bitmap of its size, or null when it has no size yet. */
    public static Bitmap capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The bitmap itself when its pixels fit in maxBytes, else a copy scaled down until they do.
     *
     * @param scaleStep the factor each side is scaled by per step, between 0 and 1
     */
    public static Bitmap compress(Bitmap bitmap, int maxBytes, float scaleStep) {
        if (bitmap == null || bitmap.getByteCount() <= maxBytes) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        long bytesPerPixel = Math.max(1, bitmap.getByteCount() / ((long) width * height));
        do {
            width = Math.max(1, (int) (width * scaleStep));
            height = Math.max(1, (int) (height * scaleStep));
        } while ((long) width * height * bytesPerPixel > maxBytes && width > 1 && height > 1);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Saves the bitmap as a JPEG in the image folder; the file's path, or null on failure. */
    public static String saveToFile(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File dir = new File(AppConfig.IMAGE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
