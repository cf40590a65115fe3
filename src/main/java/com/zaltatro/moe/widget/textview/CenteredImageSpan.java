/*
 * Draws a drawable inline in text so it sits centred in its line instead of resting on the
 * baseline. getSize reports the span width and, when the layout asks for metrics, rewrites ascent,
 * descent, top and bottom around the drawable's height. draw then shifts the canvas so the
 * drawable sits midway between the line's top and bottom. Both methods read the drawable's bounds,
 * so they must be set beforehand.
 */
package com.zaltatro.moe.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, final int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(final Drawable b) {
        super(b);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeightIn = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // A quarter of the font height lifts the box upward; e.g. font height 40 and drawable
            // height 60 give ascent -(30+10) = -40 and descent 30-10 = 20.
            int fontHeight = fontHeightIn / 4;
            int centerY = drHeight / 2 - fontHeight;
            fontMetricsInt.ascent = -(drHeight / 2 + fontHeight);
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = centerY;
            fontMetricsInt.descent = centerY;
        }
        // The right edge of the bounds equals the drawable width only when the bounds start at x
        // 0.
        return rect.right;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // e.g. line top 100, bottom 160, drawable bottom 40: (60-40)/2+100 = 110, leaving 10
        // pixels above and below.
        int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
