package com.zaltatro.shortvideo.media.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws one lyric line for the native MV renderer: the text, white and centred, on a transparent
 * width x height image, saved as a PNG file.
 */
public class MVLyricPng {
    private static final String TAG = "MVLyricPng";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param path    the PNG file to write
     * @param content the lyric text
     */
    public void GetLyricPng(int width, int height, String path, String content, int fontsize) {
        if (width <= 0 || height <= 0 || path == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(fontsize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (content != null) {
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(content, width / 2f, baseline, mPaint);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            SVLog.e(TAG, "lyric png not saved: " + e.getMessage());
        } finally {
            bitmap.recycle();
        }
    }
}
