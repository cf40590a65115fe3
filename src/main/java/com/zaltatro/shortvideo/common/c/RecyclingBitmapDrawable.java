/*
 * BitmapDrawable that guards drawing against a bitmap that has been recycled, which Canvas refuses
 * to draw.
 */
package com.zaltatro.shortvideo.common.c;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws only while the bitmap is present and not recycled.
 */
public class RecyclingBitmapDrawable extends android.graphics.drawable.BitmapDrawable {

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (hasValidBitmap()) {
            // Any exception from the base draw is printed and dropped, leaving the frame without
            // this drawable instead of failing the whole draw pass.
            try {
                super.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

}
