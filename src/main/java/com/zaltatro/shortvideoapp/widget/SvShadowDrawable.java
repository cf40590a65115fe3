/*
 * Paints a white rectangle with a shadow layer as a view background, insetting it on chosen sides
 * so the shadow has room to show. apply builds one from a ShadowConfig, switches the view to a
 * software layer and sets the drawable as its background. setShadow stores the shadow and works
 * out how far it reaches. onBoundsChange turns that reach and the side flags into the rectangle
 * that draw fills, using DST_ATOP blending.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.zaltatro.fanxing.core.common.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SvShadowDrawable extends Drawable {
    private static final int[] SHADOW_ATTRS = {android.R.attr.shadowColor, android.R.attr.shadowDx,
            android.R.attr.shadowDy, android.R.attr.shadowRadius};
    /**
     * shadowExtent is the inset, in pixels, given to each flagged side.
     */
    private float dy, dx, radius, shadowExtent;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    private int color;
    private RectF shadowRect = new RectF();
    private Paint paint;

    /**
     * Side flags combine by bitwise OR, e.g. LEFT | TOP = 0x03, and ALL = 0xFF passes every side
     * test in onBoundsChange.
     */
    @IntDef(flag = true,
            value = {
                    Mode.TOP,
                    Mode.RIGHT,
                    Mode.BOTTOM,
                    Mode.LEFT,
                    Mode.ALL
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        int TOP = 0x02;
        int RIGHT = 0x04;
        int BOTTOM = 0x08;
        int LEFT = 0x01;
        int ALL = 0xFF;
    }

    /**
     * With sides left at 0, no side is inset and the rectangle fills the bounds.
     */
    int sides;

    /**
     * Setters return this for chaining. Fields that are never set stay 0, so a config with no
     * sides gives no inset.
     */
    public static class ShadowConfig {
        private float dy, dx;
        private float radius;
        private int color;
        int sides;

        public ShadowConfig(int color) {
            this.color = color;
        }

        public ShadowConfig setDx(float dx) {
            this.dx = dx;
            return this;
        }

        public ShadowConfig setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public ShadowConfig setDy(float dy) {
            this.dy = dy;
            return this;
        }

        public ShadowConfig setSides(int sides) {
            this.sides = sides;
            return this;
        }
    }

    public static void apply(View v, ShadowConfig config) {
        if (v != null && config != null) {
            SvShadowDrawable drawable = new SvShadowDrawable(v.getContext());
            drawable.setConfig(config);
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ViewCompat.setBackground(v, drawable);
        }
    }

    private SvShadowDrawable(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setXfermode(xfermode);
    }

    public void setConfig(ShadowConfig config) {
        if (config != null) {
            setShadow(config.radius, config.dx, config.dy, config.color);
            this.sides = config.sides;
        }
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        // A fully transparent color is ignored, so the paint and stored values keep what they had;
        // with no earlier call, shadowExtent stays 0.
        if (color == Color.TRANSPARENT) {
            return;
        }
        paint.setShadowLayer(radius, dx, dy, color);
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
        // Example: dx 2, dy 4, radius 6 gives max(2, 4) + 6 = 10, so each flagged side is inset 10
        // pixels. Only the larger offset counts.
        shadowExtent = Math.round(Math.max(dx, dy) + radius);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty bounds keep the previous rectangle. sides and shadowExtent are read only here, so
        // a later setConfig shows only after the next bounds change.
        if (!bounds.isEmpty()) {
            int width = bounds.width(), height = bounds.height();
            float left = (sides & Mode.LEFT) == Mode.LEFT ? shadowExtent : 0;
            float top = (sides & Mode.TOP) == Mode.TOP ? shadowExtent : 0;
            // Example: width 100, shadowExtent 10 and sides LEFT | RIGHT give left 10 and right
            // 90. With TOP alone, top is 10 and bottom is the full height.
            float right = width - ((sides & Mode.RIGHT) == Mode.RIGHT ? shadowExtent : 0);
            float bottom = height - ((sides & Mode.BOTTOM) == Mode.BOTTOM ? shadowExtent : 0);
            shadowRect.set(left, top, right, bottom);
            Logger.debug("SvShadowDrawable", "onBoundsChange: " + shadowRect.toShortString());
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn before onBoundsChange builds a rectangle, or when the insets meet or
        // cross and leave it empty.
        if (shadowRect.isEmpty()) {
            return;
        }
        int saved = canvas.save();
        canvas.drawRect(shadowRect, paint);
        canvas.restoreToCount(saved);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
