package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose corners are clipped round. The round mode is a set of edge bits
 * (1 left, 2 top, 4 right, 8 bottom); a corner is rounded when both of its edges are set,
 * so 3 rounds the top-left corner and 14 the two right corners. 0 keeps square corners.
 */
public class SVRoundFrameLayout extends FrameLayout {

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;
    private int roundMode = LEFT | TOP | RIGHT | BOTTOM;

    public SVRoundFrameLayout(Context context) {
        super(context);
    }

    public SVRoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVRoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundLayoutRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setRoundMode(int roundMode) {
        this.roundMode = roundMode;
        invalidate();
    }

    private float corner(int edges) {
        return (roundMode & edges) == edges ? radius : 0f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius <= 0f || roundMode == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        float tl = corner(LEFT | TOP), tr = corner(TOP | RIGHT), br = corner(RIGHT | BOTTOM), bl = corner(LEFT | BOTTOM);
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
