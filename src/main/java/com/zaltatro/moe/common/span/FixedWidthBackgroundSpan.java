/*
 * Replacement span that takes up a fixed horizontal width in place of its text. It optionally
 * fills that width over the full line height with a colour, and never draws the covered
 * characters.
 */
package com.zaltatro.moe.common.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class FixedWidthBackgroundSpan extends ReplacementSpan {
    private final int width;
    private Paint backgroundPaint;

    public FixedWidthBackgroundSpan(int width) {
        this(width, Color.TRANSPARENT);
    }

    public FixedWidthBackgroundSpan(int width, int backgroundColor) {
        this.width = width;
        // With a transparent colour no paint is created, so `draw` does nothing and the span only
        // reserves space.
        if (backgroundColor != Color.TRANSPARENT) {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The font metrics are left untouched, so the line height comes from the surrounding text.
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (backgroundPaint != null) {
            // The rectangle spans from the line's top to its bottom, starting at the span's x
            // offset.
            canvas.drawRect(x, top, x + width, bottom, backgroundPaint);
        }
    }
}
