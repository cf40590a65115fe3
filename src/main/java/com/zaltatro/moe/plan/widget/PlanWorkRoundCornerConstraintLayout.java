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

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;

/**
 * ConstraintLayout whose drawn content is clipped to 6dp rounded corners through a mask bitmap.
 */
public class PlanWorkRoundCornerConstraintLayout extends ConstraintLayout {
    private int cornerRadius = DimenUtils.dpToPx(getContext(), 6); // 圆角半径

    Canvas maskCanvas;
    Bitmap maskBitmap;

    public PlanWorkRoundCornerConstraintLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        // 创建离屏 Bitmap,和可以操作 Bitmap 的 Canvas
        initMask();
    }

    public PlanWorkRoundCornerConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initMask();
    }

    public PlanWorkRoundCornerConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        initMask();
    }

    private void initMask() {
        // Width and height are still 0 at construction, and createBitmap rejects 0. So sizing is
        // deferred to a posted runnable, and draw() makes the mask when it is missing or the view
        // size changes.
        post(new Runnable() {
            @Override
            public void run() {
                if (getWidth() <= 0 || getHeight() <= 0) {
                    return;
                }
                maskBitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_4444);
                maskCanvas = new Canvas(maskBitmap);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws into a software layer so the xfermode below composites against this view's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        super.draw(canvas);
        // Until the view has a size there is no mask, and content is drawn without rounding.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (maskBitmap == null || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            maskCanvas = new Canvas(maskBitmap);
        }
        /**
         * 创建遮罩层
         */
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Under DST_IN only the mask's alpha matters. Color and stroke width do not change the
        // result.
        paint.setColor(getResources().getColor(R.color.b_buy_btn_color));
        paint.setStrokeWidth(3f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maskCanvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, paint);
        } else {
            maskCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, paint);
        }

        /**
         * 设置 porterDuffXfermode，并画到当前 View 上
         */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps content only where the mask is opaque. Inside the rounded rect stays
        // visible; the corners turn transparent.
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
    }
}
