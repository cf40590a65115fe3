/*
 * Pager adapter whose page count follows FilterController's filter count and whose pages are bare
 * Views that draw nothing. Each page is added to the container in instantiateItem and removed in
 * destroyItem. Because the returned key is the view itself, isViewFromObject is a plain reference
 * check.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;

/**
 * One empty, see-through page per filter, laid over the camera preview so that swiping the
 * preview steps through the filters.
 */
public class BeautyPagerAdapter extends PagerAdapter {
    private final FilterController filterController;
    private final Context context;

    public BeautyPagerAdapter(FilterController filterController, Context context) {
        this.filterController = filterController;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Read on every call, so a changed filter count is picked up when the pager next asks.
        return filterController.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh empty View per page; it carries no filter data, and the page position alone maps
        // to a filter.
        View page = new View(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
