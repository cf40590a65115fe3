package com.zaltatro.moe.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page dots for a paged grid: setPointCount sets the number of pages, setPoint the current one.
 */
public class PointWidget extends CircleIndicator {

    public PointWidget(Context context) {
        super(context);
        setColors(0xFFDDDDDD, 0xFFFF5C8D);
    }

    public PointWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors(0xFFDDDDDD, 0xFFFF5C8D);
    }

    public void setPointCount(int count) {
        setCount(count);
    }

    public void setPoint(int index) {
        setCurrentPage(index);
    }
}
