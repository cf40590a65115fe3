/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter. The factory-based
 * constructor checks each position for a fragment the FragmentManager already holds under that
 * slot's pager tag, and calls the factory only when none exists. This keeps fragments restored
 * after the activity is recreated instead of building duplicates beside them. getPageTitle falls
 * back to an empty string whenever no title exists for a position.
 */
package com.zaltatro.moe.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public class SingViewPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> fragments;
    private FragmentManager fragmentManager;
    private List<String> titles;

    public SingViewPagerAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    public SingViewPagerAdapter(FragmentManager fm, ViewPager viewPager, List<Function0<T>> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = new ArrayList<>(fragments.size());
        for (int i = 0; i < fragments.size(); i++) {
            this.fragments.add(getOrCreateFragment(viewPager, i, fragments.get(i)));
        }
    }

    /**
     * 按 FragmentPagerAdapter 的 tag 规则复用已存在的 Fragment，不存在时新建
     */
    private T getOrCreateFragment(ViewPager viewPager, int position, Function0<T> creator) {
        // Rebuilds the tag FragmentPagerAdapter gives the fragment at this position. The viewPager
        // passed in must be the one this adapter is attached to, with its id already set.
        String tag = "android:switcher:" + viewPager.getId() + ":" + position;
        T fragment = (T) fragmentManager.findFragmentByTag(tag);
        return fragment == null ? creator.invoke() : fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The bounds check turns a position past the list into an empty title instead of an
        // exception. With two titles, position 2 gives "".
        if (titles != null && titles.size() > 0 && (titles.size() - 1) >= position) {
            return titles.get(position);
        }
        return "";
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
