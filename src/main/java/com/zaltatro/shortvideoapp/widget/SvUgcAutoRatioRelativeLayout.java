/*
 * Sizes itself to a fixed share of the screen and clips its children to a rounded rectangle.
 * initSize computes the size and corner radius once at construction. onMeasure forces that size
 * whatever the parent asks and records the measured area. dispatchDraw turns that area into the
 * clip path before the children draw.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;

public class SvUgcAutoRatioRelativeLayout extends RelativeLayout {
    private float cornerRadius;
    private int width;
    private int height;
    private RectF bounds;

    private Path clipPath;

    public SvUgcAutoRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize(context);
    }

    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSize(context);
    }

    private void initSize(Context context) {
        // Example: a 1080 by 1920 screen gives width 993 (993.6 truncated) and height 729 (729.6
        // truncated).
        width = (int) (DisplayUtils.getScreenWidth(context) * 0.92);
        height = (int) (DisplayUtils.getScreenHeight(context) * 0.38);
        cornerRadius = DisplayUtils.dip2px(context, 4.0f);
        bounds = new RectF(0, 0, width, height);
        clipPath=new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored and both sides are EXACTLY the stored size, so layout_width and
        // layout_height from XML have no effect.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bounds.top = 0;
        bounds.left = 0;
        bounds.right = getMeasuredWidth();
        bounds.bottom = getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt from bounds on each draw. Only the children are clipped, because the
        // layout's own background is drawn before dispatchDraw.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        super.dispatchDraw(canvas);
    }
}
