// Stand-in for the native WebP encoder.
package com.zaltatro.fanxing.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes bitmaps as WebP images, with the encoder the platform's Bitmap carries.
 */
public class WebPFactory {

    /** The bitmap as a lossy WebP file at the given quality (0 to 100); null when it fails. */
    public static byte[] nativeEncodeBitmap(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out)) {
            return null;
        }
        return out.toByteArray();
    }
}
