/*
 * Checks that CommonFragmentPagerAdapter, given one page fragment through its fragments field,
 * attaches that fragment to the activity when the pager instantiates page 0.
 */
package com.zaltatro.moe.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertTrue;

/** A pager built on CommonFragmentPagerAdapter adds its page fragments to the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonFragmentPagerAdapterTest {

    @Test
    public void instantiatingAPageAddsItsFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager needs an id because a page fragment is added into its container by id.
        pager.setId(android.R.id.list);
        activity.setContentView(pager);
        Fragment page = new Fragment();
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(activity.getSupportFragmentManager()) {
        };
        adapter.fragments = new ArrayList<>(Collections.singletonList(page));

        // The three calls follow the order a ViewPager uses. The fragment is expected to be added
        // once finishUpdate has run, which is why isAdded is checked after it.
        adapter.startUpdate(pager);
        adapter.instantiateItem(pager, 0);
        adapter.finishUpdate(pager);

        assertTrue(page.isAdded());
    }
}
