/*
 * onDraw builds a clip path for the current type from the view's full width and height, clips the
 * canvas to it, lets the normal image drawing run inside the clip, then restores the canvas.
 * setType and setRoundRadius only store the value and redraw.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that clips its image to a shape chosen by setType: TYPE_CIRCLE, TYPE_ROUND (rounded
 * corners) or TYPE_OVAL. Any other type draws the plain image.
 */
public class ZQImageViewRoundOval extends AppCompatImageView {

    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_ROUND = 2;
    public static final int TYPE_OVAL = 3;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Starts at 0, which matches none of the shape constants, so a new view draws unclipped until
     * setType is called.
     */
    private int type;
    private float roundRadius;

    public ZQImageViewRoundOval(Context context) {
        this(context, null);
    }

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default corner radius of 10 dp converted to pixels, e.g. 30 px at density 3.
        roundRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (type != TYPE_CIRCLE && type != TYPE_ROUND && type != TYPE_OVAL) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        if (type == TYPE_CIRCLE) {
            // The circle is centred with half the shorter side as its radius. For example, a
            // 200x100 view gives radius 50 at (100, 50).
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else if (type == TYPE_ROUND) {
            clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CW);
        } else {
            clipPath.addOval(bounds, Path.Direction.CW);
        }
        // Saving and restoring to this count keeps the clip from affecting anything drawn after
        // this view's image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
