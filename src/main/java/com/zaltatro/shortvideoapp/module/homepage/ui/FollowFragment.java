/*
 * Shows a two-column grid of short videos from followed users, loaded page by page by the inner
 * FollowListLoader, which requests FocusMvProtocol and fills the shared ShortVideoAdapter. A
 * scroll listener asks for the next page when TwoThirdsRefreshStrategy allows it, records the
 * deepest item reached and feeds the exposure reporter. The isRefreshing flag is set by onRefresh,
 * onFragmentVisible and facade events, and is read and cleared by applyList to choose between
 * replacing and merging the list. Lifecycle and visibility callbacks pause or resume GIF playback
 * and start or stop the duration timers. initViews must run in onViewCreated before any refresh,
 * because it creates listLoader and layoutManager, which the listeners dereference.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.ExposureTracker;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.adapter.ShortVideoAdapter;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.stats.DurationStats;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.module.homepage.protocol.FocusMvProtocol;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays short-video entries that the current user follows.
 */
public class FollowFragment extends BasePagerFragment implements ExposureTracker.ExposureListener, ShortVideoAdapter.OpusClickListener {

    /** True while a fresh page load is being applied to replace the old list. */
    private boolean isRefreshing = false;
    /** Guards against showing the "no more data" toast repeatedly while the user idles at the bottom. */
    private boolean noDataShown = false;
    /**
     * Created in onCreate before any view exists, so the loader, the exposure callbacks and the
     * click handlers can all read its items. Its item list is also what isDataEmpty checks.
     */
    private ShortVideoAdapter adapter;
    private FixGridLayoutManager layoutManager;
    /**
     * Drives GIF playback for visible cells by calling back into getPlayItems. It is attached to
     * the RecyclerView in initViews and paused or resumed by updateGifPlayback.
     */
    private ExposureTracker playGifHelper;
    /**
     * Reports item exposure under "dk_home_focus_exposure". It is reset and re-seeded on the first
     * page or a refresh, fed again at each idle scroll, and released in onDestroy.
     */
    private ExposureReporter<OpusInfo> exposureTracker;
    private RecyclerView recyclerView;
    private FollowListLoader listLoader;
    /** Deepest scroll position reached during the current browsing session. */
    private int browseDepth;
    /**
     * The load-more check runs on every scroll state change, not only at idle. The no-more-data
     * toast, the depth report and exposure tracking run only once scrolling settles.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int totalItemCount = layoutManager.getItemCount();
            layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // canRefreshToNextPage is given the last visible position, the total item count and
            // whether the server reported more pages. loadMore(true) is called only when it
            // agrees.
            if (listLoader != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItem, totalItemCount, listLoader.hasMore())) {
                listLoader.loadMore(true);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) returning false means the list sits at its bottom.
                // noDataShown is cleared as soon as the user settles anywhere else, so the toast
                // can appear once more on the next return to the bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    if (listLoader != null && !listLoader.hasMore() && !noDataShown) {
                        noDataShown = true;
                        ToastUtils.showToast(getContext(), R.string.sv_common_has_no_data, 0);
                    }
                } else {
                    noDataShown = false;
                }
                // browseDepth only grows until a refresh or facade event resets it to 0. For
                // example, with depth 10, settling at 8 reports nothing and settling at 14 reports
                // "14".
                if (lastVisibleItem > browseDepth) {
                    browseDepth = lastVisibleItem;
                    // Report the new deepest browse position.
                    StatisticsReporter.onEvent("dk_focus_browse_depth", "" + browseDepth);
                }
                // The whole adapter list is passed in; the reporter narrows it through the
                // getVisibleRange callback defined in onCreate.
                exposureTracker.track(adapter.getItems());
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ShortVideoAdapter(getActivity());
        adapter.setOnItemClickListener(this);

        Context context = getContext();
        // Facade events are received only when the host context is a FacadeHolder with a non-null
        // facade. FacadeEventHandler is then registered as a presenter on it.
        if (context instanceof FacadeHolder) {
            // Listen for facade events.
            ComponentHost facade = ((FacadeHolder) context).getFacade();
            if (facade != null) {
                facade.providePresenter(new FacadeEventHandler(facade));
            }
        }

        playGifHelper = new ExposureTracker();
        playGifHelper.setListener(this);
        exposureTracker = new ExposureReporter<>("dk_home_focus_exposure", new ExposureReporter.Callback<OpusInfo>() {
            @Override
            public int[] getVisibleRange() {
                // Returns null until initViews has created layoutManager, so exposure tracking
                // before the view exists sees no range.
                if (layoutManager != null) {
                    return new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()};
                }
                return null;
            }

            @Override
            public BrowesDepthEntity buildBrowseDepth(OpusInfo opusInfo, int i) {
                // A null item yields no entity. Otherwise the position is stored as a decimal
                // string, e.g. index 3 becomes "3".
                if (opusInfo == null) return null;
                BrowesDepthEntity entity = new BrowesDepthEntity();
                entity.videoId = opusInfo.id;
                entity.position = i + "";
                return entity;
            }

            @Override
            public List<BrowesDepthEntity> buildBrowseDepthList(OpusInfo opusInfo, int i, int i1, int i2) {
                return null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The true flag takes effect only if the fragment is also user-visible; updateGifPlayback
        // checks both conditions itself.
        updateGifPlayback(true);
        // Display duration is only counted while the tab is both resumed and user-visible.
        if (getUserVisibleHint()) {
            DurationStats.start("dk_focus_display_duration");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateGifPlayback(false);
        // Same condition as in onResume, so the display timer is stopped only when onResume would
        // have started it.
        if (getUserVisibleHint()) {
            DurationStats.stop("dk_focus_display_duration");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_main_follow_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Initial load with the loading indicator shown; listLoader exists by now because
        // initViews has just run.
        refreshList(true);
    }

    private void initViews(View view) {
        final View rootView = view.findViewById(R.id.homepage_follow_root_layout);
        StubViewUtils.applyStubPadding(getActivity(), rootView);
        // Both the refresh-layout id and the list-layout id point to the same pull-to-refresh
        // layout inside the follow root view.
        listLoader = new FollowListLoader(getActivity());
        listLoader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        listLoader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        listLoader.attachView(view.findViewById(R.id.homepage_follow_root_layout));
        // Two-column grid layout.
        layoutManager = new FixGridLayoutManager(hostActivity, 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setDebugTag("CategorySubDelegate##RecyclerView");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        // Keeps six off-screen item views in the cache.
        recyclerView.setItemViewCacheSize(6);
        if (playGifHelper != null) {
            // Must follow setAdapter and setLayoutManager, because the tracker will query visible
            // items through getPlayItems.
            playGifHelper.attach(recyclerView);
        }
    }

    /** Restarts GIF playback when the list was refreshed or was empty before the load. */
    public void playGifIfNeeded(boolean isListRecyclerViewEmpty) {
        if (isListRecyclerViewEmpty && playGifHelper != null) {
            playGifHelper.refresh();
        }
    }

    /**
     * The enable flag is applied only when the fragment is resumed and user-visible; in every
     * other case playback is paused whatever enable is. For example, onPause passes false while
     * isResumed() is already false, so pause() runs.
     */
    private void updateGifPlayback(boolean enable) {
        if (playGifHelper != null) {
            if (isResumed() && getUserVisibleHint()) {
                playGifHelper.resume(enable);
            } else {
                playGifHelper.pause();
            }
        }
    }

    @Override
    public void onFragmentVisible() {
        // Clear the follow-tab badge.
        BadgeManager.getInstance().hide("sv_focus");
        // Reloads only while the user has not paged past the first page, so deeper loaded pages
        // are kept. It assumes initViews has already created listLoader. The loading indicator is
        // shown only when there is nothing on screen.
        if (listLoader.getCurrentPage() == 1) {
            isRefreshing = true;
            refreshList(adapter == null || adapter.getItems().isEmpty());
        }
        // Both timers start here and are stopped together in onFragmentInvisible.
        DurationStats.start("dk_focus_display_duration");
        DurationStats.start("dk_focus_stop_duration");
        updateGifPlayback(true);
    }

    @Override
    public void onFragmentInvisible() {
        DurationStats.stop("dk_focus_display_duration");
        DurationStats.stop("dk_focus_stop_duration");
        updateGifPlayback(false);
    }

    private void refreshList(boolean showLoading) {
        // Returns silently if called before initViews, e.g. by an early facade event.
        if (listLoader == null) return;
        listLoader.setShowLoading(showLoading);
        listLoader.refresh(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureTracker != null) exposureTracker.release();
    }

    @Override
    public void onItemClick(OpusInfo opusInfo, int position) {
        // Only respond to clicks for logged-in users.
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (opusInfo != null && adapter != null) {
            // The player receives a copy of the current items. The start position comes from
            // indexOf, which gives -1 if the clicked item is no longer in the list, and the
            // loader's current page is also passed along.
            ArrayList<OpusInfo> dataList = new ArrayList<OpusInfo>(adapter.getItems());
            Bundle param = new Bundle();
            param.putInt("key.from", 101);
            param.putInt("key.position", dataList.indexOf(opusInfo));
            param.putInt("key.page.index", listLoader.getCurrentPage());
            ActivityHelper.openPlayer(hostActivity, param, dataList);
        }
    }

    @Override
    public void onAuthorClick(OpusInfo opusInfo) {
        Context context = getActivity();
        // Opens the author's home page using the item's kugou_id.
        ActivityHelper.openMineHome(context, opusInfo.getKugou_id());
    }

    @Override
    public void onItemClick(View parent, int position) {

    }

    @Override
    public List<PlayGifItem> getPlayItems() {
        if (recyclerView == null)
            return null;
        FixGridLayoutManager layoutManager = (FixGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null || adapter == null)
            return null;
        int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleIndex < 0)
            firstVisibleIndex = 0;
        if (firstVisibleIndex > lastVisibleIndex)
            return null;
        return adapter.collectPlayItems(recyclerView, firstVisibleIndex, lastVisibleIndex);
    }


    /**
     * Configures the shared empty view for a successful but empty result: the action opens the
     * follow-recommendation screen and retry is removed. setupErrorView switches the same view to
     * the opposite setup.
     */
    private void setupEmptyView() {
        listLoader.getEmptyView().setEmptyText(getActivity().getString(R.string.sv_homepage_follow_list_empty));
        listLoader.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_follow_240x240);
        listLoader.getEmptyView().setActionText(getActivity().getString(R.string.sv_homepage_follow_refresh_text));
        listLoader.getEmptyView().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity == null) return;
                ActivityHelper.openFollowRecommend(hostActivity);
            }
        });
        listLoader.getEmptyView().setOnRetryClickListener(null);
    }

    private void setupErrorView() {
        listLoader.getEmptyView().setActionText("");
        // Retry checks connectivity first: offline shows a toast and skips the request, online
        // reloads with the loading indicator.
        listLoader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity == null) return;
                if (!DeviceUtil.isNetworkAvailable(hostActivity.getApplicationContext())) {
                    ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.fx_network_error_off));
                } else {
                    refreshList(true);
                }
            }
        });
        listLoader.getEmptyView().setActionClickListener(null);
    }

    /**
     * Inner loader that reads and writes the fragment's adapter, isRefreshing and browseDepth
     * fields directly.
     */
    private class FollowListLoader extends PagedLoader {
        public FollowListLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // Counts as empty before the adapter exists as well as when it has no items.
            return (adapter == null || adapter.getItems().isEmpty());
        }

        @Override
        protected void showEmpty() {
            setupEmptyView();
            super.showEmpty();
        }

        @Override
        protected void onRefresh() {
            // Setting the flag makes the next applyList replace the list instead of merging, and
            // browsing depth starts again from 0.
            isRefreshing = true;
            browseDepth = 0;
            super.onRefresh();
        }

        @Override
        protected void requestPage(final LoadRequest request) {
            // Clear the follow-tab badge.
            BadgeManager.getInstance().hide("sv_focus");
            FocusMvProtocol protocol = new FocusMvProtocol(getContext());
            protocol.requestFocusList(request.getPageSize(), request.getPage(), request.isUseCache(), new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {
                @Override
                public void onSuccess(boolean hasMore, List<OpusInfo> list) {
                    // Responses that arrive after the loader is destroyed are dropped without
                    // touching the views.
                    if (isDestroyed()) return;
                    // Computed before applyList, because applyList clears isRefreshing.
                    boolean isChangeFromEmptyToNotEmpty = isRefreshing || isDataEmpty();
                    // Restart exposure tracking for the first page or a refresh.
                    if ((request.getPage() == 1) || isRefreshing) {
                        exposureTracker.reset();
                        // The reporter is seeded with the new page itself and the value 500, not
                        // with the adapter's full list.
                        exposureTracker.track(list, 500);
                    }
                    applyList(list);
                    getEmptyView().setActionText(getContext().getString(R.string.sv_homepage_follow_refresh_text));
                    // Passes the page size when the server reports more pages, and 0 otherwise.
                    onLoadSuccess(hasMore ? getPageSize() : 0, hasMore(), getStartTime());
                    playGifIfNeeded(isChangeFromEmptyToNotEmpty);
                }

                @Override
                public void onNetworkError() {
                    // A network error clears the action text and goes through onEmptyResult, which
                    // shows the retry setup and stops loading rather than calling onLoadFail.
                    getEmptyView().setActionText("");
                    onEmptyResult();
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    getEmptyView().setActionText("");
                    onRequestFailed(errorCode, errorMsg, hasMore(), request);
                }
            });
        }

        /**
         * The isRefreshing flag is consumed here, so only the first page applied after a refresh
         * replaces the list.
         */
        public void applyList(List<OpusInfo> list) {
            if (isRefreshing) {
                // Replace the whole list on refresh.
                isRefreshing = false;
                adapter.setData(list);
            } else {
                // Merge the new page with the current items before appending.
                List<OpusInfo> combinedList = DisplayUtils.removeDuplicates(adapter.getItems(), list);
                adapter.addData(combinedList);
            }
        }

        private void onEmptyResult() {
            if (isDestroyed()) return;
            isRefreshing = false;
            setupErrorView();
            stopLoading();
        }

        /**
         * keepContent is the loader's hasMore() at the time of failure. The server message is
         * shown only when both an error code and a non-empty message are present; otherwise the
         * generic load-failure text is used.
         */
        private void onRequestFailed(Integer errorCode, String errorMsg, boolean keepContent, LoadRequest request) {
            if (isDestroyed()) return;
            isRefreshing = false;
            if (errorCode != null && !TextUtils.isEmpty(errorMsg)) {
                getEmptyView().setErrorText(errorMsg);
            } else {
                getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            }
            setupErrorView();
            onLoadFail(keepContent, errorCode, errorMsg);
        }
    }

    /** Marker interface for facade events. */
    public interface FacadeListener extends EventListener {
    }

    /**
     * Registered with the facade in onCreate. Type 7 clears the adapter and reloads; type 502
     * reloads only when the bundle's "extra_key_string" equals this fragment's class name. Both
     * reset browseDepth, and all other types are ignored.
     */
    public class FacadeEventHandler extends BasePresenter implements FacadeListener {
        public FacadeEventHandler(ComponentHost host) {
            super(host);
        }

        @Override
        public void onEvent(int type, Bundle data) {
            switch (type) {
                case 7:
                    if (adapter != null) {
                        adapter.setData(null);
                    }
                    refreshList(true);
                    // Reset the browse depth.
                    browseDepth = 0;
                    break;
                case 502:
                    if (data != null && TextUtils.equals(data.getString("extra_key_string"), FollowFragment.class.getName())) {
                        refreshList(true);
                        browseDepth = 0;
                    }
                    break;
            }
        }
    }
}
