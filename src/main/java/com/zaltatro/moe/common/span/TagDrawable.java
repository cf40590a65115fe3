/*
 * Drawable that draws a text label on a rounded rectangle. The Builder collects the text, colours
 * and sizes. The constructor turns them into paints and measures the text once, which fixes the
 * intrinsic size to the text width by the font's line height. `draw` fills the rectangle, centres
 * the text, and then strokes the border on top.
 */
package com.zaltatro.moe.common.span;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TagDrawable extends Drawable {
    /**
     * Both sizes are computed once in the constructor, and the text cannot change afterwards.
     */
    private int textHeight;
    private int textWidth;
    private CharSequence text;
    private Paint textPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private float radius;

    /**
     * Reused by every `draw` call instead of being reallocated.
     */
    private RectF rect = new RectF();

    public static class Builder {
        private CharSequence text;
        private float textSize;
        private int textColor;
        private float strokeWidth;
        private int strokeColor;
        private float cornerRadius;
        /**
         * Unset colours stay 0, which is fully transparent.
         */
        private int fillColor;

        public Builder(CharSequence text) {
            this.text = text;
        }

        public Builder setTextSize(float size) {
            this.textSize = size;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            this.strokeWidth = width;
            return this;
        }

        public Builder setStrokeColor(int color) {
            this.strokeColor = color;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setFillColor(int color) {
            this.fillColor = color;
            return this;
        }

        public TagDrawable build() {
            return new TagDrawable(this);
        }
    }

    private TagDrawable(Builder builder) {
        this.text = builder.text;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(builder.textSize);

        // Adding 0.5 before truncating rounds the width, so 37.6 becomes 38.
        textWidth = (int) (textPaint.measureText(text, 0, text.length()) + 0.5);
        // With a null argument, `getFontMetricsInt` returns the font's recommended line spacing.
        textHeight = textPaint.getFontMetricsInt(null);

        // Without a positive stroke width, `strokePaint` stays null and `draw` skips the border.
        if (builder.strokeWidth > 0) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(builder.strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(builder.strokeWidth);
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(builder.fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        this.radius = builder.cornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The rectangle starts at 0,0 because the canvas is translated to the bounds' top-left
        // corner.
        rect.set(0, 0, bounds.width(), bounds.height());

        int width = bounds.width();
        int height = bounds.height();

        int layerCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        // The baseline sits at the vertical centre minus half of (descent + ascent). For height
        // 40, ascent −30 and descent 8, that is 20 + 11 = 31.
        canvas.drawText(text, 0, text.length(), width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        if (strokePaint != null && strokePaint.getStrokeWidth() > 0) {
            // The stroke is drawn last so it lies over the fill and text. It is centred on the
            // rectangle's edge, so half of its width falls outside the bounds.
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }

        // Restoring the saved count undoes the translation for later drawing on this canvas.
        canvas.restoreToCount(layerCount);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners and the fill colour may leave pixels
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size covers the text only, with no room for padding or stroke.
        return textWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return textHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the text paint, leaving the fill and stroke as they
        // were.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }
}
