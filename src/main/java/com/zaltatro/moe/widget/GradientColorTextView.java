/*
 * Text view that draws its whole text as one line, centered and always fake-bold, filled with a
 * horizontal two-colour gradient across the view's width. onDraw replaces the superclass drawing
 * entirely. It measures the text bounds, rebuilds the shader only when the measured width changes,
 * and draws at the computed center.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class GradientColorTextView extends AppCompatTextView {

    private Paint paint;
    private LinearGradient gradient;
    /**
     * Opaque ARGB start and end colours. Because no positions array is passed, they are spread
     * evenly from x = 0 to the measured width.
     */
    private int[] gradientColors = new int[]{0xFFB3F058, 0xFF00D8B2};

    private int lastWidth = 0;

    private Rect textBounds = new Rect();

    public GradientColorTextView(Context context) {
        super(context);
        TextPaint paint = getPaint();
        paint.setFakeBoldText(true);
    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextPaint paint = getPaint();
        paint.setFakeBoldText(true);
    }

    public GradientColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextPaint paint = getPaint();
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint = getPaint();
        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // For example, a width of 300 gives a gradient from 0 to 300. Only a different measured
        // width creates a new one.
        if (gradient == null || lastWidth != getMeasuredWidth()) {
            lastWidth = getMeasuredWidth();
            gradient = new LinearGradient(0, 0, lastWidth, 0,
                    gradientColors, null, Shader.TileMode.REPEAT);
        }

        paint.setShader(gradient);
        // The baseline is half the height plus half the text-bounds height; for example, a height
        // of 100 and bounds of 30 give 65. Because super.onDraw is never called, padding and
        // gravity do not affect where the text is placed.
        canvas.drawText(text, getMeasuredWidth() / 2.0f - textBounds.width() / 2.0f,
                getMeasuredHeight() / 2.0f + textBounds.height() / 2.0f, paint);
    }
}
