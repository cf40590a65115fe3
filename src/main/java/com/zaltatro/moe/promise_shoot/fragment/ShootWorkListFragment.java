/*
 * Shows a lazily loaded, paged two-column staggered grid of posts fetched by PostListRequest.
 * onDataLoaded filters each loaded batch so only posts with at least one image stay, and onReady
 * adds spacing, a larger view cache and a scroll listener. createLayoutManager keeps the layout
 * manager in a field so that the listener can rebalance columns whenever scrolling stops.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading2;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.promise_shoot.adapter.ShootWorkListAdapter;
import com.zaltatro.moe.promise_shoot.adapter.SpaceItemDecoration;
import com.zaltatro.moe.promise_shoot.request.PostListRequest;

import java.util.ArrayList;
import java.util.Iterator;

public class ShootWorkListFragment extends TDataListFragmentLazyLoading2 {

    private View divider;
    /**
     * Set in createLayoutManager and used by the scroll listener from onReady, so it must exist
     * before the list can scroll.
     */
    private StaggeredGridLayoutManager layoutManager;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static ShootWorkListFragment newInstance() {
        ShootWorkListFragment fragment = new ShootWorkListFragment();

        return fragment;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_shoot_worklist;
    }

    @Override
    protected void bindViews(View inflated) {
        super.bindViews(inflated);
        divider = inflated.findViewById(R.id.shoot_promise_divider);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        divider.setBackground(null);
    }

    // drops posts without images
    @Override
    protected void onDataLoaded(ArrayList data) {
        // Removing through the iterator edits the batch in place without the
        // ConcurrentModificationException that list.remove inside a for-each would raise. Example:
        // [post with 2 images, post with an empty image list, null] leaves only the first post.
        Iterator iterator = data.iterator();

        while (iterator.hasNext()) {
            Post item = (Post) iterator.next();
            if (item == null || item.getImages() == null || item.getImages().size() == 0) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onReady() {
        super.onReady();

        // Keeps up to 10 scrolled-off item views ready for reuse without rebinding them.
        listView.getRecyclerView().setItemViewCacheSize(10);
        // Both spacing values are 3 dp, converted to pixels with the application context.
        listView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(DimenUtils.dpToPx(MyApplication.getContext(), 3.0F), DimenUtils.dpToPx(MyApplication.getContext(), 3.0F)));

        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With GAP_HANDLING_NONE the manager does not close gaps by itself, so spans are
                // reassigned once scrolling settles to idle, letting items move between columns to
                // fill gaps.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    layoutManager.invalidateSpanAssignments();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected PostListRequest createPresenter() {
        return new PostListRequest(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns, with gap handling left to the idle-scroll listener from onReady.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.layoutManager = manager;
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return layoutManager;
    }

    /**
     * Page numbers are one-based: pageIndex 0 asks for page 1.
     */
    @Override
    protected void requestPageData() {
        ((PostListRequest) listLoader).requestPage(
                pageIndex + 1, pageSize);
    }

    protected ShootWorkListAdapter createAdapter() {
        return new ShootWorkListAdapter(this, dataList);
    }

}
