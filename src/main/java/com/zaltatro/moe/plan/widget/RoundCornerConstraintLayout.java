/*
 * ConstraintLayout that draws its content normally, then masks it to a rounded rectangle and cuts
 * two circular notches at the bottom corners of its first child. It draws in a software layer and
 * keeps two offscreen ARGB_4444 buffers of its own size: one for the rounded mask and one for the
 * notches. These are composited over the drawn content with DST_IN and then DST_OUT. The buffers
 * are created by a posted runnable and again on each size change, while the first child is
 * captured only by that runnable.
 */
package com.zaltatro.moe.plan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.moe.base.utils.DimenUtils;

public class RoundCornerConstraintLayout extends ConstraintLayout {

    /**
     * Both radii are converted from 11dp when the object is created, for example 33px at density
     * 3.
     */
    private int cornerRadius = DimenUtils.dpToPx(getContext(), 11); // 圆角半径
    private int cutoutRadius = DimenUtils.dpToPx(getContext(), 11);

    Bitmap contentBitmap;
    Bitmap cutoutBitmap;
    Canvas contentCanvas;
    Canvas cutoutCanvas;

    /**
     * Assigned only in the posted runnable, so a child added or replaced after it runs is not
     * tracked.
     */
    private View childView;

    public RoundCornerConstraintLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        // 创建离屏 Bitmap,和可以操作 Bitmap 的 Canvas
        initBuffers();
    }

    public RoundCornerConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initBuffers();
    }

    public RoundCornerConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        initBuffers();
    }

    private void initBuffers() {
        // Width and height are still 0 at construction, so sizing is deferred to a posted
        // runnable. Buffers are recreated when the size changes, and the first child is captured
        // only at that moment.
        post(new Runnable() {
            @Override
            public void run() {
                // The child is captured before the size check, so it is set even when the buffers
                // are not yet created.
                childView = RoundCornerConstraintLayout.this.getChildAt(0);
                if (getWidth() <= 0 || getHeight() <= 0) {
                    return;
                }
                contentBitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_4444);
                cutoutBitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_4444);
                contentCanvas = new Canvas(contentBitmap);
                cutoutCanvas = new Canvas(cutoutBitmap);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Recreating the buffers at the new size keeps the masks drawn at (0, 0) covering the
            // whole layout.
            contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            cutoutBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            contentCanvas = new Canvas(contentBitmap);
            cutoutCanvas = new Canvas(cutoutBitmap);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A software layer makes the bitmaps below composite with Xfermodes directly against the
        // pixels super.draw just produced.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        super.draw(canvas);
        // Until the layout has a size there are no buffers, and content is drawn unclipped.
        if (contentBitmap == null) {
            return;
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        /**
         * 创建遮罩层
         */
        Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The default paint is opaque, and only alpha matters for DST_IN. Redrawing the same
            // shape into the uncleared buffer on every frame leaves it unchanged.
            contentCanvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, contentPaint);
        } else {
            contentCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, contentPaint);
        }
        // DST_IN keeps the drawn content only where the mask is opaque, so the four corners
        // outside the rounded rectangle become transparent.
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(contentBitmap, 0, 0, contentPaint);
        // 在第一个子 View 底部的两个角上挖出圆形缺口
        Paint cutoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (childView != null){
            int width = childView.getWidth();
            int height = childView.getHeight();
            if (height > 0 && width > 0) {
                // Centres are at x 0 and x = child width, with y = child height, in this layout's
                // coordinates. A circle sitting on the layout's edge cuts a half-disc notch.
                cutoutCanvas.drawCircle(0, height, cutoutRadius, cutoutPaint);
                cutoutCanvas.drawCircle(width, height, cutoutRadius, cutoutPaint);
            }
        }
        // DST_OUT clears the content wherever the circles are opaque, leaving transparent notches.
        cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(cutoutBitmap, 0, 0, cutoutPaint);
    }
}
