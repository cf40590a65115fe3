/*
 * Checks how RecommendedCircleAdapter reports a first header to RecyclerView. The adapter is built
 * over two post rows with a bare lifecycle and a fixed source path, and an observer records every
 * insert and change notice as text. Adding a header must raise the item count by one and send
 * exactly one notice, an insert at position 0.
 */
package com.zaltatro.moe.district.adapter;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.district.entity.FeedEntity;
import com.zaltatro.moe.district.entity.HeaderFeedEntity;
import com.zaltatro.moe.district.entity.PostFeedEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The recommended circles page's list: the header of topics and banners above the feed rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecommendedCircleAdapterTest {

    /** A first header over rows already shown is a row inserted at the top, so the rows move down one. */
    @Test
    public void firstHeaderIsInsertedAboveTheRows() {
        List<FeedEntity> rows = new ArrayList<>();
        rows.add(new PostFeedEntity(new Post()));
        rows.add(new PostFeedEntity(new Post()));
        // The owner is only needed to build a LifecycleRegistry, which the test never moves
        // through any events.
        LifecycleOwner owner = () -> null;
        // A source path with fixed strings, enough for the adapter's constructor; nothing in the
        // test reads it.
        RecommendedCircleAdapter adapter = new RecommendedCircleAdapter(rows, new LifecycleRegistry(owner), new SourcePath() {
            @Override public String getSourcePath() { return "recommended"; }
            @Override public String getOtherName() { return "header"; }
        });
        List<String> notices = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only inserts and payload changes are recorded; any other notice the adapter might
            // send is not captured.
            @Override public void onItemRangeInserted(int start, int count) { notices.add("inserted " + start + "+" + count); }
            @Override public void onItemRangeChanged(int start, int count, Object payload) { notices.add("changed " + start + "+" + count); }
        });

        // Empty topic and banner lists are enough, since only the header's place in the list is
        // checked.
        adapter.setHeader(new HeaderFeedEntity(Collections.emptyList(), Collections.emptyList()));

        // Three items in all: the header at position 0 plus the two rows pushed down to 1 and 2.
        assertEquals(3, adapter.getItemCount());
        assertEquals(Collections.singletonList("inserted 0+1"), notices);
    }
}
