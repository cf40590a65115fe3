package com.zaltatro.shortvideoapp.module.player.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter that keeps the fragments it has created by position, so that the
 * pager's owner can reach the page at a position while it is alive.
 */
public abstract class SVFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public SVFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Creates the fragment of a position.
     */
    public abstract Fragment createItem(int position);

    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragments.get(position) == object) {
            fragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    /**
     * The live fragment at position, or null when that page is not created (or out of range).
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
