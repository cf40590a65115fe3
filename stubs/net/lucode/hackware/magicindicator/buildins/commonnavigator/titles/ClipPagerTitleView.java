// Stand-in for the MagicIndicator library (net.lucode.hackware): ClipPagerTitleView, a title
// drawn in the text colour, with the part that the moving selection covers drawn again in the
// clip colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class ClipPagerTitleView extends View implements IMeasurablePagerTitleView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String text = "";
    private int textColor;
    private int clipColor;
    /** The covered part, as fractions of the width. */
    private float clipStart;
    private float clipEnd;

    public ClipPagerTitleView(Context context) {
        super(context);
        paint.setTextSize(UIUtil.dip2px(context, 16));
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
    }

    /** The text size in pixels. */
    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int width = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int height = fm.bottom - fm.top + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - paint.measureText(text)) / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (getHeight() - fm.bottom - fm.top) / 2;
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
        if (clipEnd > clipStart) {
            canvas.save();
            canvas.clipRect(getWidth() * clipStart, 0, getWidth() * clipEnd, getHeight());
            paint.setColor(clipColor);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        }
    }

    /**
     * Selecting covers the whole title and deselecting clears the cover in this stub, while the
     * library's ClipPagerTitleView does nothing in onSelected and onDeselected and leaves the
     * cover to onEnter and onLeave alone.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        setClip(0f, 1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setClip(0f, 0f);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (leftToRight) {
            setClip(leavePercent, 1f);
        } else {
            setClip(0f, 1f - leavePercent);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (leftToRight) {
            setClip(0f, enterPercent);
        } else {
            setClip(1f - enterPercent, 1f);
        }
    }

    private void setClip(float start, float end) {
        clipStart = start;
        clipEnd = end;
        invalidate();
    }

    @Override
    public int getContentLeft() {
        return getLeft() + (getWidth() - (int) paint.measureText(text)) / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return getTop() + (int) (getHeight() / 2 - (fm.bottom - fm.top) / 2);
    }

    @Override
    public int getContentRight() {
        return getContentLeft() + (int) paint.measureText(text);
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return getTop() + (int) (getHeight() / 2 + (fm.bottom - fm.top) / 2);
    }
}
