/*
 * A RelativeLayout that clips its children to a rounded rectangle with anti-aliased drawing, and
 * sizes itself either by a fixed width and height or by a height-to-width ratio. setSize and
 * setRatio store values and request layout, then onMeasure applies them, preferring the ratio
 * whenever it is positive. The bounds rectangle is shared by measuring and drawing, and
 * dispatchDraw clips only while it is non-empty.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;

/**
 * 能设置圆角和宽高的RelativeLayout
 * 带有抗锯齿
 */
public class SvRoundRectRatioRelativeLayout extends RelativeLayout {

    private Path clipPath;
    private PaintFlagsDrawFilter drawFilter;
    private RectF bounds;
    private float radius;
    private int width;
    private int height;
    private float ratio;

    public SvRoundRectRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs,
                                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        radius = DisplayUtils.dip2px(context, 4);
        // width and height are still zero here, so bounds start empty and nothing is clipped until
        // setSize or a ratio measure fills them.
        bounds = new RectF(0, 0, width, height);
        clipPath = new Path();
    }

    public void setRadius(float radius) {
        // The argument is in dp and is stored as pixels; no redraw is requested, so it shows on
        // the next draw.
        this.radius = DisplayUtils.dip2px(getContext(), radius);
    }

    public void setSize(int width, int height) {
        // Negative sizes are ignored, while zero is accepted and leaves bounds empty, which turns
        // clipping off.
        if(width < 0 || height < 0) {
            return;
        }
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        bounds.set(0, 0, width, height);
        requestLayout();
    }

    public void setRatio(float ratio) {
        if (this.ratio == ratio) {
            return;
        }
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the original specs, then height is derived from width, e.g.
        // width 300 with ratio 1.5 gives height 450; this overwrites any size from setSize.
        if (ratio > 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            height = (int) (width * ratio);
            bounds.set(0, 0, width, height);
            setMeasuredDimension(width, height);
        } else {
            if (width > 0 && height > 0) {
                // Exact specs make the layout take the stored size whatever the parent offers.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!bounds.isEmpty()) {
            clipPath.reset();
            canvas.setDrawFilter(drawFilter);
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            try {
                // If clipping throws, the error is logged only in debug builds and children are
                // drawn unclipped.
                canvas.clipPath(clipPath);
            } catch (Throwable e) {
                if(LogUtil.DEBUG) {
                    LogUtil.debug("SvRoundRectRatioRelativ", "catch: " + Log.getStackTraceString(e));
                }
            }
        }
        super.dispatchDraw(canvas);
    }
}
