/*
 * Measures itself to fit count dots of radius 3dp spaced 6dp apart, plus padding, and draws them
 * centred in whatever size it is given. setCount triggers a new layout because the width depends
 * on count, while setCurrentPage only redraws. A currentPage outside 0..count-1 leaves every dot
 * in the normal colour.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of count dots; the dot of the current page is drawn in the selected colour.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentPage;
    private final float radius;
    private final float gap;
    private int normalColor = 0x66FFFFFF;
    private int selectedColor = 0xFFFFFFFF;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // A negative count is treated as 0, which draws nothing.
        this.count = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    protected void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: radius 6 and gap 12, so 4 dots need 4 * 12 + 3 * 12 = 84px plus
        // the left and right padding.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        // count is at least 1 here, so count - 1 is never negative.
        float total = count * radius * 2 + (count - 1) * gap;
        // The row is centred across the full view width, and x starts at the first dot's centre.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            // Each step moves one diameter plus one gap to the next centre.
            x += radius * 2 + gap;
        }
    }
}
