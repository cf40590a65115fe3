/*
 * Binds the base indicator to a ViewPager: setViewPager copies the adapter's page count and the
 * current item once, then follows page selections through a listener.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Page dots that follow a ViewPager: one dot per page, the current one selected. */
public class CirclePageIndicator extends com.zaltatro.moe.widget.CircleIndicator {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        // The count is read only here, so pages added to the adapter later do not add dots, and
        // without an adapter no dots are shown.
        setCount(pager.getAdapter() != null ? pager.getAdapter().getCount() : 0);
        setCurrentPage(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentPage(position);
            }
        });
    }

    public void setCurrentItem(int position) {
        setCurrentPage(position);
    }
}
