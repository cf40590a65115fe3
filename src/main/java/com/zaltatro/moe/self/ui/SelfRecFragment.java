/*
 * Shows a two-column staggered feed of posts that PostIndexLogic loads page by page, with banners
 * and an index entity loaded alongside. Results come back through onLogicCallback, keyed by
 * numeric codes. A pull-to-refresh sets isRefreshing, so the next page arrives at the front of
 * dataList, and stopRefresh clears the flag. After a page arrives, locateItemRunnable measures the
 * adapter's top holder on screen. The scroll listener then uses that measurement to fade the
 * parent SelfMoeFragment's title and switch its tab. Adapter auto-play follows onPause and
 * onResume.
 */
package com.zaltatro.moe.self.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading2;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.community.entity.DeletePostEvent;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.logic.PostIndexLogic;
import com.zaltatro.moe.self.adapter.MoeRecPostAdapter;
import com.zaltatro.moe.self.entity.IndexEntity;
import com.zaltatro.moe.widget.StaggeredSpaceItemDecoration;
import com.linfaxin.recyclerview.headfoot.RefreshView;

import java.util.ArrayList;

public class SelfRecFragment extends TDataListFragmentLazyLoading2 {
    private boolean isRefreshing = false;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Starts at 90dp in loadData; once the top holder is measured it becomes itemTop minus 80dp.
     */
    private int switchOffset = 0;
    /**
     * Status bar height, subtracted from the anchor's screen y so itemTop is measured from below
     * the status bar.
     */
    private int topOffset;
    private int itemTop = 0;
    /**
     * Zero means the top holder has not been measured yet; onScrolled does nothing until it is
     * set, and each page callback schedules a measurement while it stays zero.
     */
    private int halfItemTop = 0;
    private boolean hasBanner = false;
    /**
     * Counts missed attempts; with the check below, the runnable reposts itself at most five
     * times, and the sixth miss stops it.
     */
    private int retryCount = 0;

    // Measures the top holder's position on screen; retries up to 5 times while it is not laid out yet
    Runnable locateItemRunnable = new Runnable() {
        @Override
        public void run() {
            if (((MoeRecPostAdapter) adapter).getTopHolder() == null || ((MoeRecPostAdapter) adapter).getTopHolder().getAnchorView() == null) {
                retryCount++;
                if (retryCount > 5) {
                    return;
                }
                listView.postDelayed(this, 500);
            } else {
                int[] location = new int[2];
                ((MoeRecPostAdapter) adapter).getTopHolder().getAnchorView().getLocationOnScreen(location);
                // Example: anchor at screen y 600px with a 60px status bar gives itemTop 540 and
                // halfItemTop 270.
                itemTop = location[1] - topOffset;
                halfItemTop = itemTop / 2;
                switchOffset = itemTop - DimenUtils.dpToPx(MyApplication.getContext(), 80);
            }
        }
    };


    @Override
    protected JsonListLoader newLogic() {
        return createLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPostAdapter();
    }

    protected PostIndexLogic createLogic() {
        return new PostIndexLogic(tag, this);
    }

    public static SelfRecFragment newInstance() {
        return new SelfRecFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAdapter();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // GAP_HANDLING_NONE stops the layout from rebalancing columns by itself, so the scroll
        // listener calls invalidateSpanAssignments whenever scrolling goes idle.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return layoutManager;
    }

    /**
     * Always asks for the page after pageIndex, even on refresh; pageIndex only advances when the
     * page arrives in the 32500 callback.
     */
    @Override
    protected void requestPageData() {
        ((PostIndexLogic) logic).load(pageIndex + 1, pageSize);
    }

    protected MoeRecPostAdapter createPostAdapter() {
        return new MoeRecPostAdapter(this, dataList);
    }

    @Override
    protected void loadData() {
        super.loadData();
        switchOffset = DimenUtils.dpToPx(MyApplication.getContext(), 90);
        topOffset = ScreenUtils.getStatusBarHeight(getContext());
        listView.getRecyclerView().addItemDecoration(
                new StaggeredSpaceItemDecoration((MoeRecPostAdapter) adapter, DimenUtils.dpToPx(MyApplication.getContext(), 13), DimenUtils.dpToPx(MyApplication.getContext(), 13),
                        DimenUtils.dpToPx(MyApplication.getContext(), 4)));
        ((PostIndexLogic) logic).loadBanners();
        // Without an item animator, the range inserts and full data-set changes made in the
        // callbacks are applied without item animations.
        listView.getRecyclerView().setItemAnimator(null);
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //  当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    layoutManager.invalidateSpanAssignments();
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (hasBanner) {
                    return;
                }
                if (adapter == null || ((MoeRecPostAdapter) adapter).getTopHolder() == null || ((MoeRecPostAdapter) adapter).getTopHolder().itemView == null) {
                    return;
                }
                if (halfItemTop == 0) {
                    return;
                }
                // ry is half the measured height plus the holder's current y. Example with
                // halfItemTop 270: at y 0 it is 270, giving alpha 1 and tab 2; at y -200 it is 70,
                // giving alpha about 0.26 and tab 2; at y -400 it is -130, giving alpha about 0.48
                // and tab 1. Below y -540 the alpha is clamped to 1.
                float ry = halfItemTop + ((MoeRecPostAdapter) adapter).getTopHolder().itemView.getY();
                float a;
                // Only the negative side is clamped, so a holder pushed below its resting y yields
                // an alpha above 1; at ry exactly 0 neither tab is switched and the alpha is 0.
                if (ry > 0) {
                    a = ry / halfItemTop;
                } else {
                    a = Math.abs(ry) / halfItemTop;
                    if (a > 1.0f) {
                        a = 1.0f;
                    }
                }
                if (getParentFragment() != null) {
                    if (ry < 0) {
                        ((SelfMoeFragment) getParentFragment()).switchTab(1);
                    } else if (ry > 0) {
                        ((SelfMoeFragment) getParentFragment()).switchTab(2);
                    }
                    ((SelfMoeFragment) getParentFragment()).setTitleAlpha(a);
                }
            }
        });

    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // Retrying after an error reloads the banners as well as restarting the base class's
        // loading through onReady.
        emptyTipsHelper.setRetryCallback(new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                ((PostIndexLogic) logic).loadBanners();
                SelfRecFragment.this.onReady();
            }
        });
    }

    @Override
    protected void stopRefresh() {
        super.stopRefresh();
        isRefreshing = false;
    }


    @Override
    protected boolean isEmptyEnabled() {
        return false;
    }


    @Override
    protected void onRefresh() {
        // With no network and no posts, the empty view is shown. With posts already listed, they
        // stay, a toast is shown and the refresh header is reset, and isRefreshing is left false.
        if (!ScreenUtils.isNetworkAvailable((Context) getActivity())) {
            if (dataList.size() == 0) {
                showEmptyView();
            } else {
                totalCount = dataList.size();
                showToast(R.string.err_no_net);
                if (listView.getRefreshView() != null) {
                    listView.getRefreshView().setState(RefreshView.STATE.NORMAL);
                }
            }
            return;
        }
        // Makes the next page of posts go to the front of the list; stopRefresh clears it.
        isRefreshing = true;
        ((PostIndexLogic) logic).loadBanners();
        requestPageData();
    }

    /**
     * Codes: 2 carries the index entity, 1 the banner list, 32500 a page of posts and 4 a message
     * to toast; every other code goes to the base class.
     */
    @Override
    public void onLogicCallback(UIGeter getter, int what) {
        switch (what) {
            case 2:
                IndexEntity entity = (IndexEntity) getter.getReturnObject();;
                applyIndexEntity(entity);
                ((MoeRecPostAdapter) adapter).setIndexEntity(entity);
                ((MoeRecPostAdapter) adapter).notifyDataSetChanged();
                break;
            case 1:
                ((MoeRecPostAdapter) adapter).setBanners((ArrayList) getter.getReturnObject());
                break;
            case 32500:
                finishLoading();
                ++pageIndex;
                ArrayList items = (ArrayList) getter.getReturnObject();
                updateLoadMoreState(items);
                onDataLoaded(items);
                // Adapter position 0 is the header, which comes with the first posts: a refresh
                // inserts just after it and a later page after the last post.
                int before = adapter.getItemCount();
                // Example with 11 items (the header plus 10 posts) and 10 new posts: a refresh
                // inserts 10 at position 1, a normal page inserts them at 11, and the first page
                // (before 0) inserts them at 0.
                int count = isRefreshing && before > 0 ? 1 : before;
                if (isRefreshing) {
                    dataList.addAll(0, items);
                } else {
                    dataList.addAll(items);
                    onDataChanged();
                }
                totalCount = dataList.size();
                // Must run after the insert position is chosen and the posts are added, because it
                // clears isRefreshing.
                stopRefresh();
                ((MoeRecPostAdapter) adapter).notifyItemRangeInserted(count, adapter.getItemCount() - before);
                onDataChanged();
                // Measurement is rescheduled after each page only until it succeeds and
                // halfItemTop becomes nonzero.
                if (halfItemTop == 0) {
                    listView.getRecyclerView().postDelayed(locateItemRunnable, 500);
                }
                break;
            case 4:
                showToast(getter.getMessage());
                break;
            default:
                super.onLogicCallback(getter, what);
                break;
        }
    }


    private void notifyParentTopics(ArrayList<IndexEntity.Topic> topics) {
        if (getParentFragment() != null && getParentFragment() instanceof SelfMoeFragment) {
            ((SelfMoeFragment) getParentFragment()).setTopics(topics);
        }
    }

    /**
     * A non-empty banner list clears hasBanner and recolours the hint text; a null or empty list
     * sets hasBanner. The parent gets the same flag through setSuppressTabSwitch, and onScrolled
     * skips the fade and tab switch while it is set.
     */
    private void applyIndexEntity(IndexEntity entity) {
        if (entity.getBanner() != null && entity.getBanner().size() != 0) {
            hasBanner = false;
            listView.setHintTextColor(getResourcesSafe().getColor(R.color.b_color_t4));
        } else {
            hasBanner = true;
        }
        if (getParentFragment() != null) {
            ((SelfMoeFragment) getParentFragment()).setSuppressTabSwitch(hasBanner);
        }
        notifyParentTopics(entity.getSearch_topics());
    }

    /**
     * Falls back to the application's resources when the fragment has no context, for example
     * after it is detached.
     */
    private Resources getResourcesSafe() {
        if (getContext() == null) {
            return MyApplication.getContext().getResources();
        }
        return getContext().getResources();
    }

    @Override
    protected void onNoMoreData() {
        super.onNoMoreData();
        // isRefreshing is true only between onRefresh and stopRefresh, so the toast appears only
        // when a pull-to-refresh finds nothing new.
        if (isRefreshing) {
            showToast("暂无更多动态，先让大大们休息一下吧~");
        }
    }

    public void onEventMainThread(DeletePostEvent event) {
        if (dataList != null) {
            dataList.remove(event.getPost());
            ((MoeRecPostAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void onEventMainThread(PostWithIndex event) {
        // Only events carrying index 7 update this list; the matching post in dataList is
        // replaced, then everything is redrawn.
        if (event.getIndex() == 7) {
            PostWithIndex.replacePost(dataList, event.getPost());
            ((MoeRecPostAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list_for_rec;
    }

    /**
     * The null check covers calls made before the adapter is created.
     */
    public  void pauseAdapter() {
        if (adapter != null) {
            ((MoeRecPostAdapter) adapter).stopAutoPlay();
        }
    }

    public  void resumeAdapter() {
        if (adapter != null) {
            ((MoeRecPostAdapter) adapter).startAutoPlay();
        }
    }
}
