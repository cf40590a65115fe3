/*
 * Feeds a ViewPager from a fragment list and optional titles held in package-visible fields. The
 * constructor only passes the FragmentManager on, so subclasses or same-package code must fill
 * fragments before the pager asks for a count. A null or empty title list gives every page an
 * empty title.
 */
package com.zaltatro.moe.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Description: FragmentPagerAdapter
 */

public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    ArrayList<? extends Fragment> fragments;
    ArrayList<String> titles;

    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null || titles.size() == 0)
            return "";

        return titles.get(position);
    }

    protected CommonFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
