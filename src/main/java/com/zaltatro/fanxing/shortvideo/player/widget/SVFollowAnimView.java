/*
 * Draws a filled circle with a white plus sized from the view's bounds, and animates the view
 * itself through its ViewPropertyAnimator. The end listener is cleared after one run, and
 * resetState puts rotation, scale and alpha back, so the same view can play again after
 * finishFollowAnimation has hidden it.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round "+" follow button under the author's avatar. After a follow it turns and shrinks away
 * ({@link #startFollowAnimation()}), tells its listener, and is hidden once the caller's own
 * animation is done ({@link #finishFollowAnimation()}).
 */
public class SVFollowAnimView extends View {

    private static final long ANIM_MS = 300;

    public interface FollowAnimationEndListener {
        void onFollowAnimationEnd();
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FollowAnimationEndListener listener;

    public SVFollowAnimView(Context context) {
        this(context, null);
    }

    public SVFollowAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.rgb(255, 64, 96));
        plusPaint.setColor(Color.WHITE);
        plusPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setFollowAnimationEndListener(FollowAnimationEndListener listener) {
        this.listener = listener;
    }

    /** Shows the button again as it was before any animation. */
    public void resetState() {
        animate().cancel();
        setRotation(0f);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }

    public void startFollowAnimation() {
        // Ends at 90 degrees and zero scale; alpha is left as it is.
        animate().rotation(90f).scaleX(0f).scaleY(0f).setDuration(ANIM_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator belongs to the view, so the listener is removed here;
                        // otherwise a later animate() call on this view would fire the follow
                        // callback again.
                        animate().setListener(null);
                        if (listener != null) {
                            listener.onFollowAnimationEnd();
                        }
                    }
                }).start();
    }

    /** The follow is shown elsewhere now: the button goes away. */
    public void finishFollowAnimation() {
        // Hidden first, then reset, so the full-size button is not seen until something makes it
        // visible again.
        setVisibility(GONE);
        resetState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 20dp in pixels, e.g. 60 px at density 3.0; resolveSize lets an exact or smaller parent
        // spec win over it.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side; each plus arm reaches half the radius and the stroke
        // is a quarter of it, e.g. r = 30 px gives arms of 15 px and a 7.5 px stroke.
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, circlePaint);
        plusPaint.setStrokeWidth(r / 4f);
        canvas.drawLine(cx - r / 2f, cy, cx + r / 2f, cy, plusPaint);
        canvas.drawLine(cx, cy - r / 2f, cx, cy + r / 2f, plusPaint);
    }
}
