/*
 * Moves a star bitmap along a quadratic Bézier from the start point to the end point.
 * PitchEffect.draw turns the clock into a progress t, and onDraw places, turns and fades the
 * bitmap for that t. The control point defaults to the midpoint, which gives a straight path until
 * setControlPoint bends it.
 */
package com.zaltatro.fanxing.core.modul.liveroom.widget.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A star that flies on a curve (a quadratic Bézier through the control point) from the hit to
 * the score, turning by angle degrees and fading out on the way.
 */
public class StarEffect extends PitchEffect {
    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;
    private final Paint paint;
    private final Matrix matrix = new Matrix();
    private float controlX;
    private float controlY;
    private int angle;
    private Bitmap bitmap;

    public StarEffect(float startX, float startY, float endX, float endY, Paint paint) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.paint = paint;
        this.controlX = (startX + endX) / 2;
        this.controlY = (startY + endY) / 2;
    }

    public void setControlPoint(float x, float y) {
        controlX = x;
        controlY = y;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas, float t) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float u = 1 - t;
        // At t = 0.5 the point is 0.25·start + 0.5·control + 0.25·end. At t = 0 it is the start
        // point and at t = 1 the end point.
        float x = u * u * startX + 2 * u * t * controlX + t * t * endX;
        float y = u * u * startY + 2 * u * t * controlY + t * t * endY;
        matrix.reset();
        // Rotating about the centre before translating keeps the bitmap's top-left corner on the
        // curve while it spins through angle·t degrees.
        matrix.postRotate(angle * t, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(x, y);
        // The paint is shared, so its alpha is saved and restored. At t = 0.5 the star is drawn at
        // alpha 127.
        int alpha = paint.getAlpha();
        paint.setAlpha((int) (255 * u));
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setAlpha(alpha);
    }
}
