/*
 * Draws the TextView's own content, then a stroked ring whose sweep is progress times 360 degrees,
 * starting at the top. startProgress runs a linear ValueAnimator from 0 to 1 over DURATION_MS,
 * stores each value in progress and redraws. stopProgress cancels the animator, and detaching from
 * the window does the same, so it does not keep running for a detached view. A stopped ring keeps
 * its last progress until the next start begins again at 0.
 */
package com.zaltatro.fanxing.splash.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * A round text button with a ring around it that fills while the splash counts down.
 */
public class ProgressTextView extends TextView {

    /** The time the ring takes to close, the same as the splash's display time. */
    private static final long DURATION_MS = 3000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private ValueAnimator animator;
    private float progress;

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        // Stroke of 2 dp in px.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void startProgress() {
        // Cancelling first means a second call restarts the ring instead of leaving two animators
        // writing progress.
        stopProgress();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress rises linearly, e.g. 0.5 (a half ring) 1500 ms in.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopProgress() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopProgress();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole ring inside the view; e.g. a 2 px stroke
        // insets 1 px on each side.
        float inset = ringPaint.getStrokeWidth() / 2;
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is the top and a positive sweep runs clockwise; with useCenter false only
        // the arc is drawn, not a wedge.
        canvas.drawArc(ringRect, -90, 360 * progress, false, ringPaint);
    }
}
