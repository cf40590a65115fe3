package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

/**
 * The lazy fragment pager adapter of the app (pages' fragments are made only when shown), for
 * adapters that hand out their pages' fragments through getItem.
 */
public abstract class LazyFragmentPagerAdapter extends com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter {

    public LazyFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    /** Makes the fragment of the page at position. */
    public abstract Fragment getItem(int position);

    @Override
    protected Object createItem(ViewGroup container, int position) {
        return getItem(position);
    }
}
