package com.zaltatro.moe.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Outer ViewPager of nested pages. ViewPager already leaves a drag to a child that can still
 * scroll horizontally, so nothing more is needed here.
 */
public class ParentViewPager extends ViewPager {

    public ParentViewPager(Context context) {
        super(context);
    }

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
