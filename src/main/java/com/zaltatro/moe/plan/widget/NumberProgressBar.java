/*
 * Progress bar that draws a percentage label (prefix, number, suffix) following the current
 * progress, optionally over a background drawable sized to the text. The number comes from
 * progressOverMax, which setProgressOverMax also passes to setProgress, while the label's
 * horizontal position comes from getProgress(). The x position is clamped so the label and the
 * drawable's padding stay inside the view. Text colour, size and drawable are read from the
 * NumberProgressBar styleable and can be changed later through setters that invalidate.
 */
package com.zaltatro.moe.plan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zaltatro.moe.R;

import java.util.Locale;

public class NumberProgressBar extends ProgressBar {

    private String suffix = "%";
    private String prefix = "";

    /**
     * Raw progress value. setProgress clamps the bar to max, but this field does not, so with max
     * 100 and a value of 150 the bar is full and the label reads 150%.
     */
    private int progressOverMax;


    private Drawable textDrawable;
    private Paint textPaint;
    private int textColor;
    private float textSize;

    private boolean textVisible = true;

    /**
     * Reused on each draw so onDraw allocates no FontMetrics.
     */
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    /**
     * Reused as the drawable padding holder in onDraw.
     */
    private Rect textBounds = new Rect();

    public NumberProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.NumberProgressBar);
        // Indices are positions in the NumberProgressBar styleable: 0 is text colour (default
        // opaque black), 1 is the drawable, 2 is text size (default 12sp).
        textColor = attributes.getColor(0, 0xFF000000);
        textSize = attributes.getDimension(2, spToPx(context, 12));
        textDrawable = attributes.getDrawable(1);
        attributes.recycle();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private static float spToPx(Context context, float sp) {
        // Converts with the user-scaled density, so 12sp at scaledDensity 3 gives 36px.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!textVisible) {
            return;
        }

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int width = getWidth();
        final int max = getMax();

        // Integer division truncates: progressOverMax 37 with max 120 gives 3700 / 120 = 30.
        String text = String.format(Locale.getDefault(), "%d", progressOverMax * 100 / max);

        String label = prefix + text + suffix;

        float textWidth = textPaint.measureText(label);
        // Centres the text vertically on the baseline. ascent is negative, so with height 60,
        // ascent -28 and descent 8 the baseline is 30 + 10 = 40.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // Centres the label on the end of the filled part. A width of 300, paddings of 10, max
        // 100, progress 50 and a text width of 40 give 280 / 100 * 50 - 20 + 10 = 130.
        float textX = (width - paddingLeft - paddingRight) / (max * 1f)
                * getProgress() - textWidth / 2 + paddingLeft;
        // Without a drawable the padding is emptied, so the clamps below use only the view
        // padding.
        Rect padding = textBounds;
        Drawable textDrawable = this.textDrawable;
        if (textDrawable != null) {
            textDrawable.getPadding(padding);
        } else {
            padding.setEmpty();
        }
        // Keeps the label and the drawable's left padding right of the view's left padding.
        textX = textX < paddingLeft + padding.left ?
                paddingLeft + padding.left : textX;
        // Applied after the left clamp, so on a view too narrow for both the right edge wins.
        textX = textX + textWidth >= width - paddingRight - padding.right ?
                width - paddingRight - padding.right - textWidth : textX;
        if (textDrawable != null) {
            Paint.FontMetrics fontMetrics = this.fontMetrics;
            textPaint.getFontMetrics(fontMetrics);
            // The drawable is one font line high plus its own padding, centred vertically and kept
            // within 0 to getHeight().
            final float textDrawableHeight = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
            textDrawable.setBounds((int) (textX - padding.left), (int) Math.max(0, getHeight() / 2f - textDrawableHeight / 2 - padding.top),
                    (int) (textX + textWidth + padding.right), (int) Math.min(getHeight(), getHeight() / 2f + textDrawableHeight / 2 + padding.bottom));
            textDrawable.draw(canvas);
        }
        canvas.drawText(label, textX, textY, textPaint);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from textDrawable, whose callback is this view, trigger a redraw.
        return who == textDrawable || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable p = textDrawable;
        if (p != null) p.jumpToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        boolean update = false;
        Drawable p = textDrawable;
        // Only a stateful drawable whose appearance actually changed causes a redraw.
        if (p != null && p.isStateful()) update |= p.setState(state);
        if (update) invalidate();
    }

    public void setTextVisible(boolean visible) {
        // Skips the redraw when the visibility is unchanged.
        if (textVisible == visible) return;

        textVisible = visible;
        invalidate();
    }

    public void setProgressOverMax(int progressOverMax) {
        // Equal values return early. Otherwise the raw value is kept for the label and passed on
        // to setProgress, which clamps it for the bar.
        if (this.progressOverMax == progressOverMax) return;
        this.progressOverMax = progressOverMax;
        setProgress(this.progressOverMax);
    }

    public void setTextDrawable(Drawable textDrawable) {
        Drawable old = this.textDrawable;
        if (old == textDrawable) return;

        // The old drawable is detached so it stops invalidating this view. The new one gets this
        // view as its callback and the current drawable state.
        if (old != null) old.setCallback(null);
        this.textDrawable = textDrawable;
        if (textDrawable != null) {
            textDrawable.setCallback(this);
            if (textDrawable.isStateful()) textDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    public Drawable getTextDrawable() {
        return textDrawable;
    }


    public void setSuffix(String suffix) {
        // A null suffix is stored as "", since string concatenation would otherwise print "null"
        // in the label. setPrefix does the same for the prefix.
        if (suffix == null) {
            this.suffix = "";
        } else {
            this.suffix = suffix;
        }
        invalidate();
    }

    public String getSuffix() {
        return suffix;
    }

    public void setPrefix(String prefix) {
        if (prefix == null) {
            this.prefix = "";
        } else {
            this.prefix = prefix;
        }
        invalidate();
    }

    public String getPrefix() {
        return prefix;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }
}
