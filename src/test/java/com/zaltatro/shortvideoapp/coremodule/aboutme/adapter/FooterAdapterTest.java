/*
 * Checks FooterAdapter's change notices and rows when its footer is shown. One test records the
 * start positions of insert notices from an empty adapter and from one holding two items, and
 * expects a single notice at the last position. The other test lays out a RecyclerView with one
 * item and a footer, removes the item, and expects no rows left once the animations end. The
 * layout helper measures and places the list at a fixed 1080 by 600 size.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.soloader.SoLoader;
import com.zaltatro.shortvideo.common.base.BaseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rows around the items: a header before them and a footer after them.
 */
@RunWith(RobolectricTestRunner.class)
public class FooterAdapterTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void theFooterIsReportedAfterTheHeaderAndItemsAndNotForAnEmptyList() {
        // Both adapters below share this list, so it shows which of them reported an insert.
        final List<Integer> inserted = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        };
        FooterAdapter<String> empty = new FooterAdapter<>();
        empty.registerAdapterDataObserver(observer);
        // An adapter with no data must report nothing here.
        empty.setFooterShown(true);
        FooterAdapter<String> adapter = new FooterAdapter<>();
        adapter.setData(Arrays.asList("a", "b"));
        // The observer is registered after setData, so only the footer's insert is recorded.
        adapter.registerAdapterDataObserver(observer);
        adapter.setFooterShown(true);

        // Expects exactly one entry, at the last position. With a header, "a", "b" and the footer,
        // the count is 4, so 3 is expected.
        assertEquals(Arrays.asList(adapter.getItemCount() - 1), inserted);
    }

    @Test
    public void removingTheLastItemEmptiesTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Plain fixed-size rows stand in for inflated item layouts, so the rows can be counted.
        FooterAdapter<String> adapter = new FooterAdapter<String>() {
            @Override
            public BaseCallback.ItemHolder<?> createItemHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new BaseCallback.ItemHolder<String>(row);
            }
        };
        list.setAdapter(adapter);
        adapter.setData(Arrays.asList("a"));
        adapter.setFooterShown(true);
        // The first pass attaches the header, item and footer rows.
        layout(list);

        // Position 1 is the single item when a header row sits at position 0.
        adapter.removeItem(1);
        layout(list);
        // Finishes the removal animations so that rows animating out are detached before the
        // count.
        list.getItemAnimator().endAnimations();

        // No children at all, so the header and footer must go with the last item.
        assertEquals(0, list.getChildCount());
    }

    private static void layout(RecyclerView list) {
        // The EXACTLY specs make the list measure at 1080 by 600, so it lays out its children
        // without a parent view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
    }
}
