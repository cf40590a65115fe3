package com.zaltatro.framework.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses an image before it is uploaded: an image larger than the ignoreBy size (KB) is
 * scaled down to a short side of at most 1080 px and written as JPEG (PNG when focusAlpha keeps
 * the transparency) into the app's cache; a smaller one is returned as it is.
 */
public class Luban {

    private static final int MAX_SIDE = 1080;
    private static final int QUALITY = 80;

    private final Context context;
    private int ignoreSize = 100;
    private boolean focusAlpha;

    private Luban(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    /**
     * Images of at most this many KB are not compressed.
     */
    public Luban ignoreBy(int sizeKb) {
        this.ignoreSize = sizeKb;
        return this;
    }

    /**
     * Keeps the alpha channel (PNG) instead of writing JPEG.
     */
    public Luban setFocusAlpha(boolean focusAlpha) {
        this.focusAlpha = focusAlpha;
        return this;
    }

    /**
     * The compressed copy of the image at path, or the image itself when it needs no compression
     * or cannot be decoded.
     */
    public File get(String path) throws IOException {
        File source = new File(path);
        if (!source.exists()) {
            throw new IOException("no such file: " + path);
        }
        if (source.length() <= ignoreSize * 1024L) {
            return source;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        if (shortSide <= 0) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while ((shortSide + options.inSampleSize - 1) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        File dir = new File(context.getCacheDir(), "luban");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + source.getName().hashCode()
                + (focusAlpha ? ".png" : ".jpg"));
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(focusAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
