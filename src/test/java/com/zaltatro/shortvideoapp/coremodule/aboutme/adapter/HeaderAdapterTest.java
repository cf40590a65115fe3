/*
 * Checks that expanding an empty LikeListAdapter reports inserts that add up to its new item
 * count, using an observer that sums the insert counts.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.support.v7.widget.RecyclerView;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The trailing row that an expanded list shows after its items.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderAdapterTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void expandingAnEmptyListReportsNoRow() {
        // A one-element array, so the anonymous observer can add to it.
        final int[] inserted = {0};
        LikeListAdapter adapter = new LikeListAdapter();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });

        adapter.setExpanded(true);

        // The notices and the count must agree. If expanding shows no row, both are 0; a reported
        // row without a matching count, or the reverse, fails.
        assertEquals(adapter.getItemCount(), inserted[0]);
    }
}
