/*
 * Draws a 24dp round check mark by hand and keeps one checked flag as its only state. setChecked
 * redraws only when the flag really changes, setEnabled fades the whole view through its alpha,
 * and onDraw draws either the ring or the dot with a tick.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round check mark of a material cell: a white ring when unchecked, a filled dot with a
 * tick when checked, drawn at half opacity while disabled.
 */
public class CheckView extends View {

    private static final int SIZE_DP = 24;
    private static final int CHECKED_COLOR = 0xFFFF4C63;

    /**
     * One paint serves both branches of onDraw, so each branch sets its own style and colour
     * before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean checked;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the wanted size is 48px, and resolveSize keeps it unless the parent's spec
        // is exact or smaller; for example, an at-most spec of 40px gives 40px.
        int size = (int) (SIZE_DP * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float stroke = 1.5f * density;
        // The stroke is centred on the circle, so taking a full stroke off the radius keeps the
        // ring inside the view: a 48px view at density 2 has stroke 3 and r 21.
        float r = Math.min(cx, cy) - stroke;
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(CHECKED_COLOR);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            // The tick is two strokes scaled by r, so it grows with the view: for r 21 about
            // (24,24) it runs from (14.55,24) down to (21.9,31.35) and up to (33.45,17.7).
            canvas.drawLine(cx - r * 0.45f, cy, cx - r * 0.1f, cy + r * 0.35f, paint);
            canvas.drawLine(cx - r * 0.1f, cy + r * 0.35f, cx + r * 0.45f, cy - r * 0.3f, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
