/*
 * Draws a solid outer color over its whole area, with a transparent rounded-rectangle hole of a
 * fixed inner size centered in the view. Attributes set the color, corner radius and inner size.
 * onMeasure allocates an offscreen bitmap the size of the view, and each onDraw rebuilds the mask
 * in that bitmap before copying it to the screen. setInnerSize changes the hole and redraws.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shortvideoapp.R;

/**
 * 生成一个View，带镂空圆角的矩形。
 */
public class CornerMaskView extends View {

    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint clearPaint;
    private Paint roundRectPaint;
    private Paint bitmapPaint;
    private RectF innerRect;
    private int outerColor;
    private int radius;
    private int viewWidth;
    private int viewHeight;

    private int innerWidth;
    private int innerHeight;

    public CornerMaskView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CornerMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CornerMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public CornerMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Runs from every constructor, before measuring, so the paints and innerRect exist by the
     * first onDraw. The dimension defaults are given in raw pixels, not dp.
     */
    void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerMaskView);
        outerColor = typedArray.getColor(R.styleable.CornerMaskView_outer_color,
                getResources().getColor(R.color.fx_sv_edit_content_bg));

        radius = typedArray.getDimensionPixelSize(R.styleable.CornerMaskView_sv_radius, 4);
        innerHeight = typedArray.getDimensionPixelSize(R.styleable.CornerMaskView_inner_height, 747);
        innerWidth = typedArray.getDimensionPixelSize(R.styleable.CornerMaskView_inner_width, 420);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        roundRectPaint = new Paint();
        roundRectPaint.setAntiAlias(true);
        roundRectPaint.setColor(outerColor);
        roundRectPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(outerColor);
        clearPaint.setStyle(Paint.Style.FILL);

        // SRC_OUT keeps the source only where the destination is transparent. Filling the bitmap
        // with this paint therefore leaves outerColor outside the rounded rectangle drawn just
        // before, and clears it inside.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        clearPaint.setXfermode(porterDuffXfermode);

        typedArray.recycle();
        innerRect = new RectF();
    }

    /**
     * Centers the hole in the measured size. For example, a 1080-pixel-wide view with innerWidth
     * 420 gives left 330 and right 750. A hole larger than the view gets a negative left or top.
     */
    private void computeInnerRect() {
        float left = (getMeasuredWidth() - innerWidth) / 2f;
        float top = (getMeasuredHeight() - innerHeight) / 2f;
        innerRect.set(left, top, left + innerWidth, top + innerHeight);
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public int getInnerHeight() {
        return innerHeight;
    }

    public void setInnerSize(int innerWidth, int innerHeight) {
        this.innerWidth = innerWidth;
        this.innerHeight = innerHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // The bitmap is made only once, on the first pass with a nonzero size.
        if (maskCanvas == null && viewWidth != 0 && viewHeight != 0) {
            maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero size means onMeasure has not created maskCanvas yet, so drawing must be skipped.
        if (viewWidth == 0 || viewHeight == 0)
            return;

        // Clearing is required: with the previous frame still in the bitmap, the destination would
        // be opaque everywhere and the SRC_OUT fill would erase the whole mask.
        maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        computeInnerRect();
        maskCanvas.drawRoundRect(innerRect, radius, radius, roundRectPaint);
        maskCanvas.drawRect(0, 0, viewWidth, viewHeight, clearPaint);
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);

    }
}
