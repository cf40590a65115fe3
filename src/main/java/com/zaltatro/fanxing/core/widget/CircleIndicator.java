package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots under a banner or pager: the dot of the current page in the fill colour, the
 * others in the stroke colour.
 */
public class CircleIndicator extends com.zaltatro.moe.widget.CircleIndicator {
    private int fillColor = 0xFFFFFFFF;
    private int strokeColor = 0x66FFFFFF;

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillColor(int color) {
        fillColor = color;
        setColors(strokeColor, fillColor);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        setColors(strokeColor, fillColor);
    }

    /** Shows count dots with the one at current selected. */
    public void update(int count, int current) {
        setCount(count);
        setCurrentPage(current);
    }
}
