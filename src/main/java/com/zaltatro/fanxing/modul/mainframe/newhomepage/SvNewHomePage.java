/*
 * Builds the home tab of the short-video app: a three-column grid whose paged recommended-video
 * feed comes from an inner PagedLoader subclass, plus sections for categories, daily videos, music
 * MVs and nearby videos. A refresh goes loadList → listLoader.refresh → requestPage, and
 * requestPage also calls loadHomeData to fetch the other sections at the same time. The shared
 * refreshing flag decides whether a loaded page replaces the adapter's list or is appended to it.
 * GIF playback follows the fragment's resume state and user-visible hint. Browse exposure of the
 * recommend list is reported after refreshes and when scrolling stops.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.category.BannerController;
import com.zaltatro.fanxing.category.entity.CategoryDataItem;
import com.zaltatro.fanxing.category.entity.CategoryEntry;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.ExposureTracker;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.modul.mainframe.ui.CommonTabFragment;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.manager.CategoryManager;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.protocol.MusicMVRequest;
import com.zaltatro.fanxing.shortvideo.musicmv.ui.MainMusicMVActivity;
import com.zaltatro.fanxing.shortvideo.protocol.DailyVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.RecommendVideoProtocol;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchNewActivity;
import com.zaltatro.fanxing.shortvideo.ui.SVMainSubCategoryActivity;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LocationPrefs;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.protocol.CityOpusProtocol;
import com.zaltatro.shortvideoapp.module.homepage.ui.CityFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.TopicFlags;
import com.zaltatro.shortvideoapp.module.homepage.ui.TopicListFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * Acts as the visibility callback for its own tab and as the listener that supplies on-screen
 * items to the GIF exposure tracker.
 */
public class SvNewHomePage extends CommonTabFragment implements VisibilityListener, ExposureTracker.ExposureListener {


    /**
     * Feeds pages of recommended videos into the adapter. It reads and writes the outer fragment's
     * refreshing and loadState fields, so its behaviour depends on the caller that set refreshing
     * before a load.
     */
    private class OpusListLoader extends PagedLoader {
        /**
         * Last hasNext value from the server. It makes pull-to-refresh continue from pageIndex
         * instead of running the base refresh.
         */
        private boolean hasNext;
        /**
         * Set after the first response of any kind. loadIfVisible uses it to choose between
         * showing and hiding the loading indicator.
         */
        private boolean dataLoaded;
        /**
         * True while a page request is pending. The scroll listener reads it so it does not start
         * a load-more while a refresh request is outstanding.
         */
        private boolean inFlight;
        /**
         * Page number of the last loaded page, taken from the request that produced it. It starts
         * at the loader's first page.
         */
        private int pageIndex = getFirstPage();

        /**
         * Asks the base loader for pages of 30 items.
         */
        public OpusListLoader(Activity context) {
            super(context, 30);
        }

        /**
         * The list counts as empty when the adapter has not been created yet or holds no rows.
         * loadIfVisible uses this to decide whether to reload.
         */
        @Override
        public boolean isDataEmpty() {
            return adapter == null || adapter.getItemCount() == 0;
        }

        @Override
        protected void onLoadingStateChanged(boolean state) {
            super.onLoadingStateChanged(state);
        }

        @Override
        protected void onLoadStart() {
            super.onLoadStart();
        }

        /**
         * Marks the load as a refresh before branching, so either path replaces the adapter data
         * in onPageLoaded instead of appending to it.
         */
        @Override
        protected void onPullRefresh() {
            refreshing = true;
            // When the server reported more pages, it returns to the stored page index and calls
            // loadMore rather than the base refresh.
            if (hasNext) {
                setPage(pageIndex);
                loadMore(true);
            } else {
                super.onPullRefresh();
            }
        }

        /**
         * Runs for both refreshes and load-more calls. Every callback hides the loading view, sets
         * dataLoaded and clears inFlight, so one failed request does not leave the loader stuck.
         */
        @Override
        protected void requestPage(final LoadRequest request) {
            // Set before the asynchronous call so that the scroll listener sees the request as
            // pending right away.
            inFlight = true;
            new RecommendVideoProtocol(getContext()).loadPage(request.isUseCache(), request.getPage(), request.getPageSize(), new FxProtocolClient.HasNextListHandler<OpusInfo>() {

                @Override
                public void onSuccess(boolean hasNext, List<OpusInfo> items) {
                    if (listLoader != null) {
                        listLoader.getEmptyView().hideLoading();
                    }
                    // The handler's start time is passed as the cursor argument of onPageLoaded.
                    onPageLoaded(hasNext, items, isFromCache(), this.getStartTime(), request);
                    dataLoaded = true;
                    inFlight = false;
                }

                @Override
                public void onNetworkError() {
                    if (listLoader != null) {
                        listLoader.getEmptyView().hideLoading();
                    }
                    finishEmptyLoad();
                    dataLoaded = true;
                    inFlight = false;
                }

                @Override
                public void onFail(Integer errCode, String errMsg) {
                    if (listLoader != null) {
                        listLoader.getEmptyView().hideLoading();
                    }
                    onLoadError(errCode, errMsg, isFromCache(), request);
                    dataLoaded = true;
                    inFlight = false;
                }

            });

            // Only a refresh also reloads categories, daily videos, music MVs and nearby videos.
            // Load-more requests fetch the feed page alone.
            if (refreshing) {
                loadHomeData();
            }
        }

        /**
         * Stores the page index and hasNext first, then routes the items. On a refresh the list is
         * replaced, exposure tracking restarts and loadState becomes 2; otherwise the items are
         * appended.
         */
        public void onPageLoaded(boolean hasNext, List<OpusInfo> items, boolean append, long userCursor, PagedLoader.LoadRequest request) {
            // Responses that arrive after the fragment is destroyed are dropped, so the adapter is
            // not touched.
            if (isDestroyed()) {
                return;
            }
            pageIndex = request.getPage();
            this.hasNext = hasNext;
            // refreshing is read here at callback time, not at request time. The scroll listener
            // can clear it while a load-more is pending.
            if (refreshing) {
                adapter.setDayMvList(items);
                browseTracker.reset();
                browseTracker.track(adapter.getParentEntity().recommendOpusList, 500L);
                loadState = 2;
            } else {
                adapter.appendOpusList(items);
            }
            // The count reported to the base loader is the page size when more pages exist and
            // zero otherwise. For example, hasNext true reports 30 and hasNext false reports 0.
            onLoadSuccess(hasNext ? getPageSize() : 0, append, userCursor);
            // Restarts GIF playback only after a refresh. Appended pages leave it running.
            startPlayGif(refreshing);
        }

        /**
         * On a network error during a refresh, the list is cleared before the network error view
         * is shown.
         */
        private void finishEmptyLoad() {
            if (isDestroyed()) {
                return;
            }
            if (refreshing) {
                adapter.setDayMvList(null);
            }
            showNetworkError();
        }

        /**
         * The error text is set before onLoadFail so that the empty view displays the
         * loading-failure message.
         */
        private void onLoadError(Integer errCode, String errorMsg, boolean append, PagedLoader.LoadRequest request) {
            if (isDestroyed()) {
                return;
            }
            if (refreshing) {
                adapter.setDayMvList(null);
            }
            // Uses the generic loading-failure string and ignores the server's errMsg for the view
            // text.
            getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            onLoadFail(append, errCode, errorMsg);
        }

    }

    private ComponentHost facade;
    private OpusListLoader listLoader;
    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;
    private CategoryParentAdapter adapter;

    /**
     * Becomes true after a location with both city code and city name has been saved. loadHomeData
     * then fetches nearby videos directly instead of asking for permission.
     */
    private boolean locationResolved = false;

    /** 0初始化，1开始加载 2加载完成 */
    private int loadState = 0;

    /**
     * Tracks which grid items are on screen and plays their GIF previews. This fragment supplies
     * the items through getPlayItems.
     */
    private ExposureTracker playGifHelper;
    /**
     * Reports browse exposure of the recommend list under the given event key, with the visible
     * range worked out from the grid.
     */
    private ExposureReporter<OpusInfo> browseTracker;

    /**
     * True for the whole of a refresh-started load. It is cleared only when the scroll listener
     * starts a load-more, which makes the next page append.
     */
    private boolean refreshing = false;

    /**
     * Each guard stops loadHomeData from issuing a second request of the same kind while one is
     * pending. Every callback of that request resets the guard.
     */
    private boolean categoryLoading = false;
    private boolean opusLoading = false;
    private boolean musicMvLoading = false;
    private boolean pendingFlag = false;

    /**
     * Guards loadNearbyOpus against overlapping requests. It is reset in each protocol callback.
     */
    private boolean locating = false;
    private LocationHelper locationHelper;

    interface ChildPresenterCallback extends EventListener {
    }

    /**
     * Registered with the host's facade so that other components can ask this page to reload its
     * list.
     */
    class RefreshEventReceiver extends BasePresenter implements ChildPresenterCallback {

        public RefreshEventReceiver(ComponentHost facade) {
            super(facade);
        }

        /**
         * Reacts only to event 502 whose bundle names this fragment's class. It then reloads the
         * list with cache enabled.
         */
        @Override
        public void onEvent(int eventCode, Bundle bundle) {
            if (eventCode == 502 && bundle != null) {
                String cls = bundle.getString("extra_key_string");
                if (TextUtils.equals(cls, SvNewHomePage.class.getName())) {
                    LogUtil.debug("MainCatgoryPresenter", "refresh");
                    loadList(true);
                }
            }
        }
    }

    /**
     * Registers the refresh receiver when the host activity is a FacadeHolder and creates both
     * trackers. Both trackers exist before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that is not a FacadeHolder leaves facade null, so the page never receives refresh
        // events and onDestroy skips removing the receiver.
        if (getContext() instanceof FacadeHolder) {
            FacadeHolder fh = (FacadeHolder) getContext();
            facade = fh.getFacade();
            fh.getFacade().providePresenter(new RefreshEventReceiver(facade));
        }

        playGifHelper = new ExposureTracker();
        playGifHelper.setListener(this);

        // The tracker reports recommend-list videos, using the callbacks below to find the visible
        // range and build each record.
        browseTracker = new ExposureReporter<>("dk_category_video_recommend", new ExposureReporter.Callback<OpusInfo>() {

            // Scans the visible rows from the first up to, but not including, the last, and stops
            // at the first normal-MV row. It returns that row's index and the last visible row's
            // index. If no such row is found, or the layout manager is not set, it returns null.
            @Override
            public int[] getVisibleRange() {
                if (layoutManager != null) {
                    List<CategoryEntry> datas = adapter.getCategoryList();
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();

                    for (int i = start; i < last; i++) {
                        if (TextUtils.equals(datas.get(i).getData_type(), "DATA_TYPE_NORMAL_MV")) {
                            CategoryDataItem startItem = (CategoryDataItem) datas.get(i);
                            // The end of the range is always the last visible adapter row,
                            // whatever row type it is.
                            CategoryDataItem endItem = (CategoryDataItem) datas.get(last);
                            return new int[]{startItem.index, endItem.index};
                        }
                    }
                }

                return null;
            }

            @Override
            public List<BrowesDepthEntity> buildBrowseDepthList(OpusInfo info, int pos, int start, int last) {
                return null;
            }

            // Builds one record from the video id, with the position turned into a string. For
            // example, pos 3 becomes "3". A null video produces no record.
            @Override
            public BrowesDepthEntity buildBrowseDepth(OpusInfo info, int pos) {
                if (info == null) {
                    return null;
                }

                BrowesDepthEntity entity = new BrowesDepthEntity();
                entity.videoId = info.id;
                entity.position = pos + "";
                return entity;
            }

        });
    }

    /**
     * Resumes GIF playback. It retries location only when the page is user-visible, the topic flag
     * was already set and location permission is granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePlayback(true);

        // TopicFlags.enabled is set by the permission-denied paths in loadHomeData and
        // requestLocation. Once it is set, resuming is the point where location is requested
        // again.
        if (getUserVisibleHint() && TopicFlags.enabled && ShortVideoPermissionHelper.hasLocationPermissions()) {
            requestLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePlayback(false);
    }

    /**
     * Unregisters the receiver by class and releases the exposure tracker before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        if (facade != null) {
            facade.removePresenter(RefreshEventReceiver.class);
        }

        if (browseTracker != null) {
            browseTracker.release();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_main_tab_new_home_fragment, container, false);
    }

    /**
     * Sizes the status-bar placeholder, wires the search button, builds the list, attaches the GIF
     * tracker and starts the first load if the page is visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The placeholder keeps its layout height when the reported status bar height is zero or
        // negative.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        if (statusBarHeight > 0) {
            View statusStub = findView(view, R.id.dk_status_bar_stub);
            ViewGroup.LayoutParams lp = statusStub.getLayoutParams();
            lp.height = statusBarHeight;
            statusStub.setLayoutParams(lp);
        }

        findView(view, R.id.fx_sv_main_category_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SVSearchNewActivity.class);
                startActivity(intent);
                StatisticsReporter.onEvent("dk_home_search_click_success");
            }
        });

        // Must run before the tracker is attached and before loadIfVisible, because both use
        // recyclerView and listLoader, which are created here.
        initRecyclerView(view);

        if (playGifHelper != null) {
            playGifHelper.attach(recyclerView);
        }

        // The adapter was just created, so this refresh runs on an adapter that has not been
        // filled yet.
        refreshAdapter();
        loadIfVisible();
    }

    /**
     * Each visibility change reruns the load check. updatePlayback pauses GIFs when the page is
     * hidden, even though it is called with true. The banner only runs while the page is visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
        updatePlayback(true);

        if (isVisibleToUser) {
            if (categoryHelper != null) {
                categoryHelper.start();
            }
        } else if (categoryHelper != null) {
            categoryHelper.stop();
        }
    }

    /**
     * Playback resumes only when the fragment is both resumed and user-visible. Otherwise it
     * pauses, whatever the enable argument is.
     */
    private void updatePlayback(boolean enable) {
        if (playGifHelper != null) {
            if (isResumed() && getUserVisibleHint()) {
                playGifHelper.resume(enable);
            } else {
                playGifHelper.pause();
            }
        }
    }

    /**
     * Used after a page loads. A false argument does nothing, so appended pages do not restart
     * playback.
     */
    public void startPlayGif(boolean should) {
        if (!should) {
            return;
        }

        if (playGifHelper != null) {
            playGifHelper.refresh();
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    /**
     * isCreated must also be true, so a visibility hint that arrives before onViewCreated does
     * nothing. On the first visible call, loadState moves from 0 to 1 and a full refresh starts.
     * Later calls only adjust the loading view, and reload if the list is still empty.
     */
    private void loadIfVisible() {
        boolean visible = getUserVisibleHint() && isCreated;
        if (visible) {
            // loadState stays 1 until a refresh page arrives and onPageLoaded sets it to 2. Before
            // that, later calls take the else branch.
            if (loadState == 0) {
                loadState = 1;
                loadList(false);
                if (listLoader != null) {
                    listLoader.getEmptyView().showLoading();
                }
            } else {
                // Shows the spinner until the first response arrives. After that it hides it,
                // whether the response succeeded or failed.
                if (listLoader != null) {
                    if (listLoader.dataLoaded) {
                        listLoader.getEmptyView().hideLoading();
                    } else {
                        listLoader.getEmptyView().showLoading();
                    }
                    // Retries automatically each time the page becomes visible while the list is
                    // still empty, for example after an earlier failure.
                    if (listLoader.isDataEmpty()) {
                        loadList(false);
                    }
                }
            }
        } else {
            // Hides the loading view while the page is off screen so that it does not show when
            // another tab is active.
            if (listLoader != null) {
                listLoader.getEmptyView().hideLoading();
            }
        }
    }

    /**
     * Does nothing before initRecyclerView has created the loader. Setting refreshing first makes
     * requestPage also load the home sections, and makes onPageLoaded replace the list.
     */
    private void loadList(boolean useCache) {
        if (listLoader != null) {
            refreshing = true;
            listLoader.refresh(useCache);
            listLoader.setRefreshEnabled(true);
        }
    }

    /**
     * Creates the loader, grid, adapter and banner controller, then installs the scroll listener
     * that drives paging and exposure reports.
     */
    private void initRecyclerView(View rootView) {
        listLoader = new OpusListLoader(getActivity());
        listLoader.attachView(rootView);
        listLoader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        listLoader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        listLoader.getEmptyView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        listLoader.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        // Retry always asks the loader to refresh without cache.
        listLoader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadList(false);
            }
        });

        recyclerView = (RecyclerView) listLoader.getListView();
        recyclerView.setHasFixedSize(true);
        // Extends the bottom padding by the tab bar height so the last grid row can scroll out
        // from under the tab bar.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.fx_homepage_tabbar_height));
        // The grid has three columns. The adapter is expected to assign spans for full-width rows.
        layoutManager = new FixGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CategoryParentAdapter(this);
        adapter.setItemClickListener(itemClickListener);

        categoryHelper = new BannerController(getActivity());
        categoryHelper.setListener(bannerClickListener);
        adapter.setCategoryListener(categoryHelper);
        recyclerView.setAdapter(adapter);
        // Paging is triggered on scroll state changes, not on each scroll offset, so nothing loads
        // unless the user scrolls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (NetworkUtils.isNetworkAvailable(getActivity()) && listLoader != null) {
                    // Loads the next page when the last visible row is within seven rows of the
                    // end. For example, with 40 rows and the last visible at 33, 33 + 7 ≥ 40
                    // triggers a load. It waits only while a refresh request is still in flight.
                    if ((lastVisibleItemPosition + 7) >= totalItemCount && listLoader.hasMore() && !(refreshing && listLoader.inFlight)) {
                        // Clearing refreshing here makes onPageLoaded append the next page instead
                        // of replacing the list.
                        refreshing = false;
                        listLoader.loadMore(true);
                    }
                }

                // Exposure is reported only when scrolling settles, so rows that only flash past
                // during a fling are not counted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    browseTracker.track(adapter.getParentEntity().recommendOpusList);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Fires up to four independent section requests. Each is skipped if the same kind is already
     * pending, and each fills its own adapter section as it completes. A failure clears only that
     * section.
     */
    private void loadHomeData() {

        // Category data is read back from the manager's stored list after the callback, not from
        // the callback itself.
        if (!categoryLoading) {
            categoryLoading = true;
            CategoryManager.getInstance().loadCategories(getContext(), new CategoryManager.CategoryCallback() {
                @Override
                public void onFinished() {
                    categoryLoading = false;
                    List<SVCategorySubEntity> categories = CategoryManager.getInstance().getCategories();
                    adapter.setSubEntities(categories);
                }
            });
        }

        if (!opusLoading) {
            opusLoading = true;
            new DailyVideoProtocol(getContext(), 30).requestList(true, new FxProtocolClient.ListHandler<OpusInfo>() {

                @Override
                public void onSuccess(List<OpusInfo> data) {
                    opusLoading = false;
                    // Keeps at most the first 10 daily videos. For example, 30 items give 10, and
                    // 7 items are passed on unchanged. A null list also goes through unchanged.
                    if (data != null && data.size() >= 10) {
                        adapter.setRecommendOpusList(data.subList(0, 10));
                    } else {
                        adapter.setRecommendOpusList(data);
                    }
                }

                @Override
                public void onNetworkError() {
                    opusLoading = false;
                    adapter.setRecommendOpusList(null);
                }

                @Override
                public void onFail(Integer errCode, String errMsg) {
                    opusLoading = false;
                    adapter.setRecommendOpusList(null);
                }
            });
        }

        if (!musicMvLoading) {
            musicMvLoading = true;
            new MusicMVRequest(getContext()).loadPage(true, 1, 30, new FxProtocolClient.CountPageHandler<SVMusicMVInfoEntity>() {

                @Override
                public void onSuccess(int count, boolean hasNext, List<SVMusicMVInfoEntity> data) {
                    musicMvLoading = false;
                    if (data != null && data.size() >= 10) {
                        adapter.setMusicMvList(data.subList(0, 10));
                    } else {
                        adapter.setMusicMvList(data);
                    }
                }

                @Override
                public void onNetworkError() {
                    musicMvLoading = false;
                    adapter.setMusicMvList(null);
                }

                @Override
                public void onFail(Integer errCode, String errMsg) {
                    musicMvLoading = false;
                    adapter.setMusicMvList(null);
                }

            });
        }

        // With no resolved location and the topic flag already set, no nearby request or
        // permission prompt is made here.
        if (locationResolved) {
            loadNearbyOpus();
        } else if (!TopicFlags.enabled) {
            // The first runnable runs when permission is granted and starts a location request.
            // The second runs when it is denied.
            ShortVideoPermissionHelper.requestLocationPermissions(getContext(), new Runnable() {

                @Override
                public void run() {
                    requestLocation();
                }

            }, new Runnable() {

                // On denial the explanation dialog is shown only once, because the static flag
                // stops it from appearing again. The nearby section is cleared each time.
                @Override
                public void run() {
                    if (!TopicFlags.enabled) {
                        TopicFlags.enabled = true;
                        showLocationPermissionDialog();
                    }
                    adapter.setOpusList(null, false);
                }

            });
        }

    }

    /**
     * Rebinds every row when this tab becomes visible again.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (isTabVisible() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's playable items between the first and last visible rows. It returns
     * null when the list, layout manager or adapter is missing, or when nothing is visible.
     */
    @Override
    public List<PlayGifItem> getPlayItems() {
        if (recyclerView == null) {
            return null;
        }

        FixGridLayoutManager layoutManager = (FixGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null || adapter == null) {
            return null;
        }

        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePos = layoutManager.findLastVisibleItemPosition();

        // A first position of -1, which RecyclerView returns when nothing is laid out, is clamped
        // to 0. For an empty list the last position is also -1, so the check below then returns
        // null.
        firstVisiblePos = firstVisiblePos >= 0 ? firstVisiblePos : 0;
        if (firstVisiblePos > lastVisiblePos) {
            return null;
        }

        return adapter.getVisiblePlayItems(recyclerView, firstVisiblePos, lastVisiblePos);
    }

    /**
     * The helper singleton is fetched on first use. Each call adds a new listener, and that
     * listener removes itself in whichever callback fires.
     */
    private void requestLocation() {
        if (locationHelper == null) {
            locationHelper = LocationHelper.getInstance(getActivity());
        }
        // Both callbacks remove the listener before checking the host, so the listener is released
        // even after the fragment is gone.
        locationHelper.addListener(new com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask.LocationCallback() {

            @Override
            public void onLocationSuccess(com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask.LocationInfo loc, int mockFlag) {
                // Removing the listener first keeps later location updates from reaching this
                // callback again.
                locationHelper.removeListener(this);
                if (isHostInvalid()) {
                    return;
                }

                if (locationHelper.getLocation() == null) {
                    onLocationFailed(-1);
                    return;
                }

                // city is always empty, so only the second condition can pass. The location is
                // saved and nearby videos are loaded only when both city code and city name are
                // non-empty.
                String city = "";
                String route = locationHelper.getProvince();
                String areaCode = locationHelper.getCityCode();
                String address = locationHelper.getCityName();
                // If either value is missing, it falls back to the failure path with code -1,
                // which loads nearby videos without a saved location.
                if ((!TextUtils.isEmpty(city) && !TextUtils.isEmpty(route)) || (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty
                        (address))) {
                    LocationPrefs.saveLocation(hostActivity, 0, city, route, areaCode, address);
                    locationResolved = true;
                    loadNearbyOpus();
                } else {
                    onLocationFailed(-1);
                }
            }

            @Override
            public void onLocationFailed(int errcode) {
                locationHelper.removeListener(this);
                if (isHostInvalid()) {
                    return;
                }

                locationResolved = false;
                // Error codes 12 and 13 take the permission-dialog path and clear the nearby
                // section. Any other failure still requests nearby videos using whatever the
                // helper holds.
                if (errcode == 12 || errcode == 13) {
                    if (!TopicFlags.enabled) {
                        TopicFlags.enabled = true;
                        showLocationPermissionDialog();
                    }
                    adapter.setOpusList(null, false);
                } else {
                    loadNearbyOpus();
                }
            }
        });

        locationHelper.start();
    }

    /**
     * Asks for the first page of 10 nearby videos and fills the section with at most 10 of them.
     */
    private void loadNearbyOpus() {
        // A call made while a request is pending returns at once instead of starting a second
        // request.
        if (locating) {
            return;
        }

        locating = true;
        CityOpusProtocol protocol = new CityOpusProtocol(getActivity());
        locationHelper = LocationHelper.getInstance(getActivity());
        double lat = locationHelper.getLatitude();
        double lon = locationHelper.getLongitude();
        // Coordinates are sent only when neither value is NaN or equal to -99999.0. Otherwise only
        // the city code is sent.
        if (-99999.0d != lon && !Double.isNaN(lon) && -99999.0d != lat && !Double.isNaN(lat)) {
            protocol.setLatitude(lat);
            protocol.setLongitude(lon);
        }
        protocol.setCityCode(locationHelper.getCityCode());
        // The handler is told to read the "hasNext" and "list" fields from the response.
        protocol.fetch(true, 1, 10, new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {

            @Override
            public void onNetworkError() {
                locating = false;
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                locating = false;
            }

            @Override
            public void onSuccess(boolean hasnext, List<OpusInfo> data) {
                // The guard is cleared before the host check, so a response that arrives after the
                // fragment is gone still leaves it free.
                locating = false;
                if (isHostInvalid()) {
                    return;
                }
                if (data != null && data.size() >= 10) {
                    adapter.setOpusList(data.subList(0, 10), true);
                } else {
                    adapter.setOpusList(data, true);
                }
            }
        });
    }

    /**
     * Dispatches row taps by view type. Every branch except the title branch checks login itself,
     * and handleCategoryTitle checks it after its type check.
     */
    CategoryParentAdapter.OnItemClickListener itemClickListener = new CategoryParentAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, ImageMarker data, int position, int viewType) {
            // View types: 0 sub-category, 5 recommended video, 1 daily video, 4 section title, 2
            // music MV. Any other value is ignored.
            switch (viewType) {
                // sub category
                case 0:
                    if (LoginChecker.checkLogin()) {
                        Intent intent = new Intent(getActivity(), SVMainSubCategoryActivity.class);
                        intent.putExtra("KEY_SUB_CATEGORY_DATA", (Parcelable) data);
                        startActivity(intent);
                        StatisticsReporter.onEvent("dk_class_item_click_success", position + "", ((SVCategorySubEntity) data).id + "");
                    }
                    break;
                // recommended videos
                case 5:
                    // Opens the player on the whole recommend list, passing the tapped position
                    // and the loader's current page. It does nothing when that list is empty.
                    if (LoginChecker.checkLogin() && adapter.getParentEntity() != null && !adapter.getParentEntity().recommendOpusList.isEmpty()) {
                        Bundle args = new Bundle();
                        args.putInt("key.from", 107);
                        args.putInt("key.position", position);
                        // The daily branch passes 0 for the page index instead of the loader's
                        // page.
                        args.putInt("key.page.index", listLoader.getCurrentPage());
                        ActivityHelper.openPlayer(hostActivity, args, adapter.getParentEntity().recommendOpusList);
                    }
                    break;
                // daily picks
                case 1:
                    if (LoginChecker.checkLogin() && adapter.getParentEntity() != null && !adapter.getParentEntity().dayMvList.isEmpty()) {
                        Bundle args = new Bundle();
                        args.putInt("key.from", 104);
                        args.putInt("key.position", position);
                        args.putInt("key.page.index", 0);
                        ActivityHelper.openPlayer(hostActivity, args, adapter.getParentEntity().dayMvList);
                        StatisticsReporter.onEvent("dk_class_dailyEssence_click_success", ((OpusInfo) data).id, position + "");
                    }
                    break;
                // section title
                case 4:
                    handleCategoryTitle(view, data);
                    break;
                // music MV
                case 2:
                    // Returns instead of breaking. Because this is the last case, the effect is
                    // the same.
                    if (!LoginChecker.checkLogin()) {
                        return;
                    }
                    SVMusicMVInfoEntity musicMvInfo = (SVMusicMVInfoEntity) data;
                    AudioEntity audio = new AudioEntity();
                    audio.audio_id = musicMvInfo.audio_id;
                    audio.cover = musicMvInfo.cover;
                    audio.hash = musicMvInfo.hash;
                    audio.song_name = musicMvInfo.song_name;
                    ActivityHelper.openAudioCollection(getContext(), audio, 10);
                    StatisticsReporter.onEvent("dk_class_musicHot_click_success", musicMvInfo.audio_id + "", "" + position);
                    break;
            }
        }

        // Ignores taps whose data is not a section-title entity. It then checks login before
        // opening the screen for the title's type.
        private void handleCategoryTitle(View view, ImageMarker data) {
            if (!(data instanceof SVCategoryTitleEntity)) {
                return;
            }

            if (!LoginChecker.checkLogin()) {
                return;
            }

            SVCategoryTitleEntity titleEntity = (SVCategoryTitleEntity) data;
            // Title types without a case here fall through to default and do nothing.
            switch (titleEntity.type) {
                case DayMv:
                    ActivityHelper.openDailySelectList(getActivity(), new ShortVideoLabel(
                            5, "每日精选"));
                    break;
                case city:
                    SVFragContainerActivity.start(getActivity(), CityFragment.class, null, null);
                    break;
                case Topic:
                    SVFragContainerActivity.start(getActivity(), TopicListFragment.class, "话题", null);
                    StatisticsReporter.onEvent("dk_class_topic_more_click_success");
                    break;
                case MusicMv:
                    startActivity(MainMusicMVActivity.getMusicMVIntent(getContext()));
                    break;
                default:
                    break;
            }
        }

    };

    private BannerController categoryHelper;

    /**
     * A banner tap opens the topic detail for the tapped item's id. Page changes are not handled.
     */
    BannerController.BannerListener bannerClickListener = new BannerController.BannerListener() {

        @Override
        public void onBannerClick(View view, int pos, TopicBannerEntity item) {
            ActivityHelper.openTopicDetail(getActivity(), item.getId());
        }

        @Override
        public void onPageSelected(int pos, TopicBannerEntity item) {
        }
    };

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it. The right button opens the
     * app's system settings page and the left button only closes the dialog.
     */
    private void showLocationPermissionDialog() {
        LogUtil.debug("MainCategoryFragment", "LocationTask getLocationPermissionDialog ");
        // The right button is bound to onPositive and the left button to onNegative.
        DialogUtils.showInflatedDialog(getActivity(), R.layout.dk_homepage_city_open_loaction_dailog_layout, R.id
                        .fx_custom_dialog_right_btn,
                R.id.fx_custom_dialog_left_btn, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dlg) {
                        ActivityHelper.openAppDetailSettings(getActivity());
                        dlg.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dlg) {
                        dlg.dismiss();
                    }
                })
                .setCanceledOnTouchOutside(false);
    }

}
