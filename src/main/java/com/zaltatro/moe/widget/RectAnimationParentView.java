/*
 * Draws three bars whose heights follow phase-shifted sine waves of the clock while animating.
 * setShowanimation stamps the start time and triggers a redraw. onDraw keeps posting the next
 * frame only while the flag is set, so turning it off stops the loop after one still frame at mid
 * height.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" icon: three vertical bars that rise and fall while the animation is on and stand
 * still at mid height while it is off. On the music play page the bars are white, elsewhere pink.
 */
public class RectAnimationParentView extends View {

    /**
     * One full rise-and-fall cycle of each bar, in milliseconds.
     */
    private static final long PERIOD_MS = 600;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showAnimation;
    private long startTime;

    public RectAnimationParentView(Context context) {
        this(context, null);
    }

    public RectAnimationParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF5C8D);
    }

    public void setShowanimation(boolean show) {
        if (show && !showAnimation) {
            // Only an off-to-on change resets the clock, so calling with true again keeps the
            // bars' current phase instead of jumping.
            startTime = System.currentTimeMillis();
        }
        showAnimation = show;
        invalidate();
    }

    public void setIsMusicPlayPage(boolean musicPlayPage) {
        paint.setColor(musicPlayPage ? 0xFFFFFFFF : 0xFFFF5C8D);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps are each a fifth of the width, with bars at 0, 2 and 4 fifths.
        float barWidth = width / 5f;
        long elapsed = System.currentTimeMillis() - startTime;
        for (int i = 0; i < 3; i++) {
            float fraction = 0.5f;
            if (showAnimation) {
                double phase = 2 * Math.PI * (elapsed % PERIOD_MS) / PERIOD_MS + i * 2 * Math.PI / 3;
                // Maps the sine from -1..1 to a height fraction between 0.25 and 1, with each bar
                // a third of a cycle behind the previous one. For example, at elapsed 0 bar 0 is
                // at 0.625 and bar 1 at about 0.95.
                fraction = 0.25f + 0.75f * (float) (0.5 + 0.5 * Math.sin(phase));
            }
            float left = getPaddingLeft() + i * 2 * barWidth;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - height * fraction, left + barWidth, bottom, paint);
        }
        if (showAnimation) {
            // Requesting the next frame from inside onDraw is what keeps the bars moving.
            postInvalidateOnAnimation();
        }
    }
}
