package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image helpers: rounded corners, saving, size and rotation of a picture (or of a video, read
 * from its metadata), and scaled re-encoding.
 */
public class ImageUtils {

    /** A copy of bitmap with corners rounded by radius pixels; null for a null bitmap. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * The bitmap with rounded corners over a soft shadow of shadowRadius pixels, moved down by
     * shadowDy; the result is larger than the bitmap by the shadow's room on each side.
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, int radius, int shadowRadius, int shadowDy, int shadowColor) {
        Bitmap rounded = toRoundCorner(bitmap, radius);
        if (rounded == null) {
            return null;
        }
        int pad = shadowRadius + Math.abs(shadowDy);
        Bitmap output = Bitmap.createBitmap(rounded.getWidth() + pad * 2, rounded.getHeight() + pad * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        if (shadowRadius > 0) {
            Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadow.setColor(shadowColor);
            shadow.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
            RectF rect = new RectF(pad, pad + shadowDy, pad + rounded.getWidth(), pad + shadowDy + rounded.getHeight());
            canvas.drawRoundRect(rect, radius, radius, shadow);
        }
        canvas.drawBitmap(rounded, pad, pad, null);
        return output;
    }

    /** Writes bitmap to path (its folder is made); true when the file was written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Tells the media scanner about a new file, so the gallery shows it. */
    public static void scanMediaFile(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** {width, height} of a picture, or of a video when the file is not a picture; 0s if unknown. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return new int[]{options.outWidth, options.outHeight};
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return new int[]{parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
        } catch (RuntimeException e) {
            return new int[]{0, 0};
        } finally {
            release(retriever);
        }
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that a picture's exif, or a video's metadata,
     * asks for.
     */
    public static int getRotation(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Writes the picture at inPath to outPath as JPEG, upright and scaled down so that its height
     * (byHeight) or its width is at most size; true when written.
     */
    public static boolean resize(String inPath, String outPath, int size, boolean byHeight) {
        Bitmap bitmap = decodeUpright(inPath);
        if (bitmap == null) {
            return false;
        }
        int side = byHeight ? bitmap.getHeight() : bitmap.getWidth();
        if (side > size) {
            float scale = size / (float) side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return saveBitmap(bitmap, outPath, Bitmap.CompressFormat.JPEG, 90);
    }

    /** Re-encodes the picture at path to dest as an upright JPEG of the given quality. */
    public static boolean compressImage(String path, String dest, int quality) {
        return saveBitmap(decodeUpright(path), dest, Bitmap.CompressFormat.JPEG, quality);
    }

    private static Bitmap decodeUpright(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int rotation = getRotation(path);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
