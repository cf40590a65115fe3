/*
 * Builds the category home tab: a three-column RecyclerView whose CategoryParentAdapter mixes
 * sub-categories, a daily recommend row, a music MV row, nearby videos and a paged video list.
 * CategoryPager drives the paged list through RecommendListStyleProtocol. A full refresh
 * (isRefreshing true) also calls loadAllData, which fires the side requests, each guarded by its
 * own in-flight flag, and resolves location before loading nearby videos. Loading starts only once
 * the view exists and the tab is visible, and GIF playback follows the resumed and visible state.
 * A presenter registered with the host facade lets an external event trigger a refresh.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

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
import com.zaltatro.fanxing.category.CategoryParentAdapter;
import com.zaltatro.fanxing.category.entity.CategoryDataItem;
import com.zaltatro.fanxing.category.entity.CategoryEntry;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.ExposureTracker;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.manager.CategoryManager;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.protocol.MusicMVRequest;
import com.zaltatro.fanxing.shortvideo.musicmv.ui.MainMusicMVActivity;
import com.zaltatro.fanxing.shortvideo.protocol.DailyVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.RecommendListStyleProtocol;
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
import com.zaltatro.shortvideoapp.module.homepage.request.NearbyVideoRequest;
import com.zaltatro.shortvideoapp.module.homepage.ui.CityFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.TopicFlags;
import com.zaltatro.shortvideoapp.module.homepage.ui.TopicListFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * Implements VisibilityListener so tab visibility changes redraw the list. It implements
 * ExposureTracker.ExposureListener so the GIF tracker can ask for the visible playable items
 * through getPlayItems.
 */
public class MainCategoryFragment extends CommonTabFragment implements VisibilityListener, ExposureTracker.ExposureListener {
    private CategoryParentAdapter adapter;//首页adapter
    private RecyclerView recyclerView;
    private CategoryPager categoryPager;
    private FixGridLayoutManager layoutManager;
    /**
     * Set true only after a location lookup that saved province, city and district. loadAllData
     * then skips the permission flow and loads nearby videos directly; a location failure resets
     * it to false.
     */
    private boolean locationResolved = false;
    /**
     * Goes from 0 to 1 the first time loadIfVisible runs while visible, and to 2 when a refresh
     * delivers data. Only the value 0 triggers the first requestData.
     */
    private int loadState = 0;//0_未加载，1_已加载，2_已刷新
    /**
     * True for a full refresh (requestData, pull-to-refresh) and false for a scroll-triggered
     * loadMore. The pager callbacks read it to decide whether page data replaces the day list or
     * goes to the topic list, and whether loadAllData runs again.
     */
    private boolean isRefreshing = false;
    /**
     * This flag and the next two stop loadAllData from starting a second request of the same kind
     * before the first one's callback clears the flag.
     */
    private boolean categoryLoading = false;
    private boolean recommendLoading = false;
    private boolean musicMvLoading = false;
    private boolean pendingFlag = false;
    /**
     * Set while a nearby request is out; loadNearbyOpus returns early while it is true, so
     * location callbacks and loadAllData can both call it without doubling requests.
     */
    private boolean nearbyLoading = false;
    private LocationHelper locationHelper;//定位
    private ComponentHost facade;
    private ExposureTracker gifPlayer;//gif播放类
    private ExposureReporter<OpusInfo> videoRecommendTracker;//推荐条目曝光上报类
    private BannerController tabView;
    /**
     * Dispatches taps by the adapter's section type: 0 category, 1 daily picks, 2 music, 3 nearby,
     * 4 section title, 5 recommended videos. Each numbered branch except the title case checks
     * login first. The player branches also return when the backing list is null or empty, so the
     * player never opens with nothing to show.
     */
    CategoryParentAdapter.OnItemClickListener itemClickListener = new CategoryParentAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ImageMarker item, int position, int recyclerViewType) {
            switch (recyclerViewType) {
                case 0://分类
                    if (!LoginChecker.checkLogin()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), SVMainSubCategoryActivity.class);
                    // The category item is passed on as a Parcelable, so this branch depends on
                    // the tapped item being an SVCategorySubEntity that can be cast that way; the
                    // statistics event repeats the cast to read the id.
                    intent.putExtra("KEY_SUB_CATEGORY_DATA", (Parcelable) item);
                    startActivity(intent);
                    StatisticsReporter.onEvent("dk_class_item_click_success", "" + position, "" + ((SVCategorySubEntity) item).id);
                    break;
                case 1://每日精选
                    if (!LoginChecker.checkLogin()) {
                        return;
                    }
                    if (adapter.getParentEntity() == null || adapter.getParentEntity().dayMvList.isEmpty()) {
                        return;
                    }
                    // The player opens at the tapped position within the full dayMvList, with 104
                    // as the source value and page index 0.
                    Bundle bundle = new Bundle();
                    bundle.putInt("key.from", 104);
                    bundle.putInt("key.position", position);
                    bundle.putInt("key.page.index", 0);
                    ActivityHelper.openPlayer(hostActivity, bundle, adapter.getParentEntity().dayMvList);
                    StatisticsReporter.onEvent("dk_class_dailyEssence_click_success", ((OpusInfo) item).id, "" + position);
                    break;
                case 2://音乐
                    if (!LoginChecker.checkLogin()) {
                        return;
                    }
                    SVMusicMVInfoEntity entity = (SVMusicMVInfoEntity) item;
                    // The music item is copied field by field into an AudioEntity because the
                    // audio collection screen takes that type rather than the MV entity.
                    AudioEntity audioEntity = new AudioEntity();
                    audioEntity.audio_id = entity.audio_id;
                    audioEntity.cover = entity.cover;
                    audioEntity.hash = entity.hash;
                    audioEntity.song_name = entity.song_name;
                    ActivityHelper.openAudioCollection(getContext(), audioEntity, 10);
                    StatisticsReporter.onEvent("dk_class_musicHot_click_success", "" + entity.audio_id, "" + position);
                    break;
                case 3://定位
                    if (!LoginChecker.checkLogin()) {
                        return;
                    }
                    if (adapter.getParentEntity() == null || adapter.getParentEntity().cityList.isEmpty()) {
                        return;
                    }
                    // Same player launch as the daily picks, but with source 102 and the nearby
                    // cityList.
                    Bundle bundleL = new Bundle();
                    bundleL.putInt("key.from", 102);
                    bundleL.putInt("key.position", position);
                    bundleL.putInt("key.page.index", 0);
                    ActivityHelper.openPlayer(hostActivity, bundleL, adapter.getParentEntity().cityList);
                    break;
                case 4:
                    onTitleClick(view, item);
                    break;
                case 5://推荐条目
                    if (!LoginChecker.checkLogin()) {
                        return;
                    }
                    if (adapter.getParentEntity() == null || adapter.getParentEntity().recommendOpusList.isEmpty()) {
                        return;
                    }
                    // Unlike the other player launches, the page index comes from the pager, so
                    // the player gets the page that the recommended position belongs to.
                    Bundle bundleD = new Bundle();
                    bundleD.putInt("key.from", 107);
                    bundleD.putInt("key.position", position);
                    bundleD.putInt("key.page.index", categoryPager.getCurrentPage());
                    ActivityHelper.openPlayer(hostActivity, bundleD, adapter.getParentEntity().recommendOpusList);
                    break;
            }
        }

        // Handles taps on section headers. The instanceof test drops anything else before the
        // login check, and each title type opens the full screen for its section.
        private void onTitleClick(View view, ImageMarker item) {
            if (!(item instanceof SVCategoryTitleEntity)) {
                return;
            }
            if (!LoginChecker.checkLogin()) {
                return;
            }
            SVCategoryTitleEntity entity = (SVCategoryTitleEntity) item;
            switch (entity.type) {
                case city://附近全部标题
                    SVFragContainerActivity.start(getActivity(), CityFragment.class, null, null);
                    break;
                case Topic://更多话题
                    SVFragContainerActivity.start(getActivity(), TopicListFragment.class, "话题", null);
                    StatisticsReporter.onEvent("dk_class_topic_more_click_success");
                    break;
                case DayMv:
                    // Builds the label that the daily selection screen receives, with the fixed id
                    // 5 and the section title.
                    ShortVideoLabel label = new ShortVideoLabel(5, "每日精选");
                    ActivityHelper.openDailySelectList(getActivity(), label);
                    break;
                case MusicMv:
                    startActivity(MainMusicMVActivity.getMusicMVIntent(getContext()));
                    break;
            }
        }
    };

    /**
     * Banner taps open the topic detail screen for the entity id; page changes need no action
     * here.
     */
    BannerController.BannerListener tabClickListener = new BannerController.BannerListener() {
        StringBuffer buffer = new StringBuffer("");

        @Override
        public void onBannerClick(View view, int viewType, TopicBannerEntity entity) {
            ActivityHelper.openTopicDetail(getActivity(), entity.getId());
        }

        @Override
        public void onPageSelected(int viewType, TopicBannerEntity entity) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refresh presenter is registered only when the hosting context is a FacadeHolder;
        // otherwise facade stays null and onDestroy skips the removal.
        if (getContext() instanceof FacadeHolder) {
            FacadeHolder holder = (FacadeHolder) getContext();
            facade = holder.getFacade();
            holder.getFacade().providePresenter(new RefreshListener(facade));
        }
        gifPlayer = new ExposureTracker();
        gifPlayer.setListener(this);
        // Reports exposure of recommended videos under this event key. The callback maps visible
        // adapter positions to item indexes and builds one depth entry per video.
        videoRecommendTracker = new ExposureReporter<OpusInfo>("dk_category_video_recommend", new ExposureReporter.Callback<OpusInfo>() {
            @Override
            public int[] getVisibleRange() {
                // Scans from the first visible position toward the last for the first entry of
                // type DATA_TYPE_NORMAL_MV, then pairs its index with the last visible entry's
                // index. Example: positions 4 to 12 visible and the first normal MV at 6 gives
                // {index of 6, index of 12}. Returns null when the layout manager is not set yet
                // or no such entry comes before the last visible one.
                if (layoutManager != null) {
                    List<CategoryEntry> cachedData = adapter.getCategoryList();
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int end = layoutManager.findLastVisibleItemPosition();
                    for (; start < end; start++) {
                        CategoryEntry entry = cachedData.get(start);
                        if (TextUtils.equals(entry.getData_type(), "DATA_TYPE_NORMAL_MV")) {
                            CategoryDataItem startItem = (CategoryDataItem) cachedData.get(start);
                            CategoryDataItem endItem = (CategoryDataItem) cachedData.get(end);
                            return new int[]{startItem.index, endItem.index};
                        }
                    }
                }
                return null;
            }

            @Override
            public BrowesDepthEntity buildBrowseDepth(OpusInfo data, int position) {
                // No entry for a null video; otherwise the entry holds the video id and the
                // position as a string.
                if (data == null) return null;
                BrowesDepthEntity depthEntity = new BrowesDepthEntity();
                depthEntity.videoId = data.id;
                depthEntity.position = position + "";
                return depthEntity;
            }

            @Override
            public List<BrowesDepthEntity> buildBrowseDepthList(OpusInfo data, int position, int visibleStart, int visibleEnd) {
                return null;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes true, so GIFs resume when the fragment is also visible to the user.
        updatePlayback(true);
        // With the dialog flag set and location permission now granted, location is retried here,
        // so a permission granted in system settings after the dialog is picked up on return.
        if (getUserVisibleHint() && TopicFlags.enabled && ShortVideoPermissionHelper.hasLocationPermissions()) {
            requestLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops GIF playback while the fragment is paused.
        updatePlayback(false);
    }

    @Override
    public void onDestroy() {
        // Removes the presenter by its class and releases the exposure tracker before the base
        // teardown.
        if (facade != null) {
            facade.removePresenter(RefreshListener.class);
        }
        if (videoRecommendTracker != null) {
            videoRecommendTracker.release();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fx_sv_main_category_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: setupList creates the pager, RecyclerView and adapter that
        // gifPlayer.attach, reloadCategory and loadIfVisible all use.
        super.onViewCreated(view, savedInstanceState);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        // Sizes the status bar placeholder to the real status bar height; when no height is known
        // the layout's own size stays.
        if (statusBarHeight > 0) {
            View statusBarLayout = findView(view, R.id.dk_status_bar_stub);
            ViewGroup.LayoutParams lp = statusBarLayout.getLayoutParams();
            lp.height = statusBarHeight;
            statusBarLayout.setLayoutParams(lp);
        }
        View seachView = findView(view, R.id.fx_sv_main_category_search);
        // The search box opens the search screen and reports the click.
        seachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SVSearchNewActivity.class);
                startActivity(intent);
                StatisticsReporter.onEvent("dk_home_search_click_success");
            }
        });
        setupList(view);
        if (gifPlayer != null) {
            gifPlayer.attach(recyclerView);
        }
        reloadCategory();
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility hints can arrive at any time, so both loading and GIF playback are
        // re-evaluated; updatePlayback checks the hint itself and pauses when hidden.
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
        updatePlayback(true);
    }

    /**
     * Plays GIFs only when the fragment is both resumed and visible to the user, otherwise pauses.
     * The flag is passed through to the tracker's resume.
     */
    private void updatePlayback(boolean playbackTabVisibility) {
        if (gifPlayer != null) {
            if (isResumed() && getUserVisibleHint()) {
                gifPlayer.resume(playbackTabVisibility);
            } else {
                gifPlayer.pause();
            }
        }
    }

    /**
     * Refreshes the GIF tracker only when isChanged is true; onDataLoaded passes isRefreshing, so
     * a load-more keeps the current playback.
     */
    public void stopGifPlayback(boolean isChanged) {
        if (isChanged) {
            if (gifPlayer != null) {
                gifPlayer.refresh();
            }
        }
    }

    /**
     * Asks the adapter to refresh its data; does nothing before setupList has created the adapter.
     */
    private void reloadCategory() {
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    private void loadIfVisible() {
        // Called from both onViewCreated and setUserVisibleHint. isCreated keeps the hint, which
        // can arrive before the view exists, from touching a null pager.
        if (getUserVisibleHint() && isCreated) {
            // First visible load: marks it as loaded, requests page data and shows the loading
            // view. Later visits only match the loading view to loadedOnce, and reload when the
            // list is still empty.
            if (loadState == 0) {
                loadState = 1;
                requestData(false);
                if (categoryPager != null) {
                    categoryPager.getEmptyView().showLoading();
                }
            } else {
                if (this.categoryPager != null) {
                    if (categoryPager.loadedOnce) {
                        this.categoryPager.getEmptyView().hideLoading();
                    } else {
                        this.categoryPager.getEmptyView().showLoading();
                    }
                    if (categoryPager.isDataEmpty()) requestData(false);
                }
            }
        } else {
            // When hidden, hides any loading indicator and stops the banner controller.
            if (this.categoryPager != null) {
                this.categoryPager.getEmptyView().hideLoading();
            }
            if (this.tabView != null) {
                tabView.stop();
            }
        }
    }

    /**
     * Marks the next pager load as a full refresh, so requestPage also runs loadAllData and
     * onDataLoaded replaces the day list. isRefresh only sets whether the pager shows its loading
     * UI. Does nothing before setupList creates the pager.
     */
    private void requestData(boolean isRefresh) {
        if (categoryPager != null) {
            isRefreshing = true;
            categoryPager.setShowLoading(isRefresh);
            categoryPager.refresh(true);
        }
    }

    /**
     * Wires the pager to the pull-to-refresh layout, then builds the grid RecyclerView, the
     * adapter and the banner controller.
     */
    private void setupList(View view) {
        categoryPager = new CategoryPager(getActivity());
        categoryPager.attachView(view);
        categoryPager.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        categoryPager.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        categoryPager.getEmptyView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        categoryPager.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        categoryPager.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData(false);
            }
        });
        recyclerView = (RecyclerView) categoryPager.getListView();
        recyclerView.setHasFixedSize(true);
        // Bottom padding equal to the home tab bar height lets the last rows scroll fully above
        // the bar.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.fx_homepage_tabbar_height));
        // Grid of three columns.
        layoutManager = new FixGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryParentAdapter(MainCategoryFragment.this);
        adapter.setItemClickListener(itemClickListener);
        tabView = new BannerController(getActivity());
        tabView.setListener(tabClickListener);
        // The banner controller is handed to the adapter as its topic listener.
        adapter.setTopicListener(tabView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page when the last visible position is within 7 of the end, the
                // network is up and the pager allows it. Example: 40 items and last visible 33
                // gives 40 >= 40, so loadMore runs with isRefreshing false, which sends the page
                // to the topic list and skips loadAllData.
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int fullCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (categoryPager != null && (lastVisibleItemPosition += 7) >= fullCount && categoryPager.hasMore() && categoryPager.canRefresh()) {
                        isRefreshing = false;
                        categoryPager.loadMore(true);
                    }
                }
                // State 0 is RecyclerView.SCROLL_STATE_IDLE: once scrolling stops, exposure of the
                // recommended videos now on screen is reported.
                if (newState == 0) {
                    videoRecommendTracker.track(adapter.getParentEntity().recommendOpusList);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Fires the side requests of a full refresh: sub-categories, daily recommendations, music MVs
     * and nearby videos. A request is skipped while the previous one of its kind is in flight.
     * Every callback clears its flag, failures included, so the next refresh can retry.
     */
    private void loadAllData() {
        if (!categoryLoading) {
            categoryLoading = true;
            CategoryManager.getInstance().loadCategories(getContext(), new CategoryManager.CategoryCallback() {
                @Override
                public void onFinished() {
                    categoryLoading = false;
                    List<SVCategorySubEntity> categoryBeans = CategoryManager.getInstance().getCategories();
                    adapter.setSubCategories(categoryBeans);
                }
            });
        }
        if (!recommendLoading) {
            recommendLoading = true;
            DailyVideoProtocol dailyVideoProtocol = new DailyVideoProtocol(getContext(), 30);
            dailyVideoProtocol.requestList(true, new FxProtocolClient.ListHandler<OpusInfo>() {
                @Override
                public void onSuccess(List<OpusInfo> data) {
                    recommendLoading = false;
                    // Keeps at most the first 10 items: 30 returned gives 10, 7 returned gives all
                    // 7, and null is passed on as null.
                    if (data != null && data.size() >= 10) {
                        List<OpusInfo> list = data.subList(0, 10);
                        adapter.setRecommendList(list);
                    } else {
                        adapter.setRecommendList(data);
                    }
                }

                @Override
                public void onNetworkError() {
                    recommendLoading = false;
                    // A failed request clears the row by passing null to the adapter.
                    adapter.setRecommendList(null);
                }

                @Override
                public void onFail(Integer errorCode, String msg) {
                    recommendLoading = false;
                    adapter.setRecommendList(null);
                }
            });
        }

        if (!musicMvLoading) {
            musicMvLoading = true;
            MusicMVRequest musicMVRequest = new MusicMVRequest(getContext());
            // Requests page 1 with 30 music MVs, trimmed to 10 the same way as the
            // recommendations.
            musicMVRequest.loadPage(true, 1, 30, new FxProtocolClient.CountPageHandler<SVMusicMVInfoEntity>() {

                @Override
                public void onSuccess(int channel, boolean isEnd, List<SVMusicMVInfoEntity> data) {
                    musicMvLoading = false;
                    if (data != null && data.size() >= 10) {
                        List<SVMusicMVInfoEntity> list = data.subList(0, 10);
                        adapter.setMusicMvList(list);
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
                public void onFail(Integer errorCode, String msg) {
                    musicMvLoading = false;
                    adapter.setMusicMvList(null);
                }
            });
        }
        // Nearby videos load at once when a location has been saved. Otherwise, while the dialog
        // flag is unset, the permission request runs: granted starts requestLocation, denied shows
        // the settings dialog once and clears the nearby row. With the flag already set nothing
        // happens here, and onResume retries instead.
        if (locationResolved) {
            loadNearbyOpus();
        } else {
            if (!TopicFlags.enabled) {
                ShortVideoPermissionHelper.requestLocationPermissions(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        requestLocation();
                    }
                }, new Runnable() {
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


    }

    @Override
    public void onVisibilityChanged(boolean isTopicTagShow) {
        super.onVisibilityChanged(isTopicTagShow);
        // Redraws the whole list when the tab is visible.
        if (isTabVisible()) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<PlayGifItem> getPlayItems() {
        //recyclerView可能尚未创建
        if (recyclerView == null) {
            return null;
        }
        // Returns the adapter's playable GIF items in the visible range. A first position of -1
        // (nothing laid out) is clamped to 0; if the last position is then below it, as with -1,
        // the method returns null.
        FixGridLayoutManager lm = (FixGridLayoutManager) recyclerView.getLayoutManager();
        if (lm == null || adapter == null) return null;
        int firstVisibilityPos = lm.findFirstVisibleItemPosition();
        int lastVisibilityPos = lm.findLastVisibleItemPosition();
        firstVisibilityPos = firstVisibilityPos < 0 ? 0 : firstVisibilityPos;
        if (firstVisibilityPos > lastVisibilityPos) return null;
        return adapter.getPlayingItems(recyclerView, firstVisibilityPos, lastVisibilityPos);
    }

    /**
     * Registers a callback and starts the helper. Each branch first removes the callback, so it
     * fires once and repeated calls do not stack listeners, and it stops if the host is no longer
     * valid.
     */
    private void requestLocation() {
        if (locationHelper == null) {
            locationHelper = LocationHelper.getInstance(getActivity());
        }
        locationHelper.addListener(new LocationTask.LocationCallback() {
            @Override
            public void onLocationSuccess(LocationTask.LocationInfo locationInfo, int step) {
                locationHelper.removeListener(this);
                if (isHostInvalid()) {
                    return;
                }
                // A success without a location object is treated as failure step -1, which matches
                // neither 12 nor 13, so nearby videos still load.
                if (locationHelper.getLocation() == null) {
                    onLocationFailed(-1);
                    return;
                }
                String province = locationHelper.getProvince();
                String city = locationHelper.getCityName();
                String area = locationHelper.getDistrict();
                // Incomplete address parts also take failure step -1; otherwise the address is
                // saved, locationResolved is set and nearby videos load.
                if ((TextUtils.isEmpty("") || TextUtils.isEmpty(province)) && (TextUtils.isEmpty(city) || TextUtils.isEmpty(area))) {
                    onLocationFailed(-1);
                    return;
                }
                LocationPrefs.saveLocation(hostActivity, 0, "", province, city, area);
                locationResolved = true;
                loadNearbyOpus();
            }

            @Override
            public void onLocationFailed(int step) {
                locationHelper.removeListener(this);
                if (isHostInvalid()) {
                    return;
                }
                locationResolved = false;
                // Steps 12 and 13 show the settings dialog once, guarded by TopicFlags.enabled,
                // and clear the nearby row; any other step still loads nearby videos with whatever
                // location the helper holds.
                if (step == 12 || step == 13) {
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
     * Requests page 1 with 10 nearby videos. The in-flight flag is cleared on every outcome,
     * before the host check on success.
     */
    private void loadNearbyOpus() {
        if (nearbyLoading) {
            return;
        }
        nearbyLoading = true;
        NearbyVideoRequest loadCityProtocol = new NearbyVideoRequest(getActivity());
        locationHelper = LocationHelper.getInstance(getActivity());
        double lat = locationHelper.getLatitude();
        double lng = locationHelper.getLongitude();
        // Coordinates are attached only when neither is NaN nor equal to -99999.0; the city name
        // is set in every case.
        if (lng != -99999.0 && !Double.isNaN(lng)
                && lat != -99999.0 && !Double.isNaN(lat)) {
            loadCityProtocol.setLatitude(lat);
            loadCityProtocol.setLongitude(lng);
        }
        loadCityProtocol.setCity(locationHelper.getCityName());
        loadCityProtocol.request(true, 1, 10, new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {

            @Override
            public void onNetworkError() {
                nearbyLoading = false;
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                nearbyLoading = false;
            }

            @Override
            public void onSuccess(boolean hasNext, List<OpusInfo> data) {
                nearbyLoading = false;
                if (isHostInvalid()) return;
                // Trims to at most 10 like the other rows. The second argument is true here and
                // false where the row is cleared after a location refusal.
                if (data != null && data.size() >= 10) {
                    List<OpusInfo> list = data.subList(0, 10);
                    adapter.setOpusList(list, true);
                } else {
                    adapter.setOpusList(data, true);
                }

            }
        });
    }

    /**
     * Shows the location permission dialog. The positive button opens the app's system settings
     * page, both buttons dismiss it, and touching outside does not cancel it.
     */
    private void showLocationPermissionDialog() {
        LogUtil.debug("MainCategoryFragment", "LocationTask getLocationPermissionDialog ");
        DialogUtils.showInflatedDialog(getActivity(), R.layout.dk_homepage_city_open_loaction_dailog_layout, R.id.fx_custom_dialog_right_btn, R.id.fx_custom_dialog_left_btn, new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                ActivityHelper.openAppDetailSettings(getActivity());
                dialog.dismiss();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false);
    }

    /**
     * Marker type that the refresh presenter implements alongside BasePresenter.
     */
    interface FacadeCallback extends EventListener {

    }

    /**
     * Presenter registered in onCreate. An event of type 502 whose bundle names this fragment's
     * class triggers a full refresh with the loading UI shown; other events and other targets are
     * ignored.
     */
    class RefreshListener extends BasePresenter implements FacadeCallback {

        public RefreshListener(ComponentHost componentHost) {
            super(componentHost);
        }

        @Override
        public void onEvent(int type, Bundle bundle) {
            //刷新
            if (type == 502 && bundle != null) {
                String name = bundle.getString("extra_key_string");
                if (TextUtils.equals(name, MainCategoryFragment.class.getName())) {
                    LogUtil.debug("MainCatgoryPresenter", "refresh");
                    requestData(true);
                }
            }
        }
    }

    /**
     * Paged loader for the main video list, with a page size of 30. It remembers the last page
     * loaded and whether more exist. It sets loadedOnce after the first response of any kind, so
     * loadIfVisible can pick the right loading state.
     */
    private class CategoryPager extends PagedLoader {
        private boolean hasMoreData;//是否还有分页
        private boolean loadedOnce;//已完成首次加载
        private int lastCursor = getFirstPage();

        public CategoryPager(Activity activity) {
            super(activity, 30);
        }

        /**
         * Counts as empty when there is no adapter or the adapter has no rows at all.
         */
        @Override
        public boolean isDataEmpty() {
            return adapter == null || adapter.getItemCount() == 0;
        }

        @Override
        protected void onLoadingStateChanged(boolean show) {
            super.onLoadingStateChanged(show);
        }

        @Override
        protected void onLoadStart() {
            super.onLoadStart();
        }

        /**
         * Pull-to-refresh counts as a full refresh. While more pages exist, it reloads from the
         * last loaded page through loadMore instead of the base refresh.
         */
        @Override
        protected void onPullRefresh() {
            isRefreshing = true;
            if (hasMoreData) {
                setPage(lastCursor);
                loadMore(true);
            } else {
                super.onPullRefresh();
            }
        }

        @Override
        protected void requestPage(final PagedLoader.LoadRequest request) {
            // Issues the page request; every outcome hides the loading view and sets loadedOnce.
            RecommendListStyleProtocol protocol = new RecommendListStyleProtocol(getContext());
            protocol.loadPage(request.isUseCache(), request.getPage(), request.getPageSize(), new FxProtocolClient.HasNextListHandler<OpusInfo>() {
                @Override
                public void onSuccess(boolean hasNext, List<OpusInfo> data) {
                    if (categoryPager != null) {
                        categoryPager.getEmptyView().hideLoading();
                    }
                    CategoryPager.this.onDataLoaded(hasNext, data, isFromCache(), getStartTime(), request);
                    CategoryPager.this.loadedOnce = true;
                }

                @Override
                public void onNetworkError() {
                    if (categoryPager != null) {
                        categoryPager.getEmptyView().hideLoading();
                    }
                    CategoryPager.this.handleNetworkError();
                    CategoryPager.this.loadedOnce = true;
                }

                @Override
                public void onFail(Integer errorCode, String msg) {
                    if (categoryPager != null) {
                        categoryPager.getEmptyView().hideLoading();
                    }
                    CategoryPager.this.handleFail(errorCode, msg, isFromCache(), request);
                    CategoryPager.this.loadedOnce = true;
                }
            });

            // Runs right after the page request is issued, so on a full refresh the side rows load
            // alongside the page.
            if (isRefreshing) loadAllData();
        }

        /**
         * Records the page and hasNext for pull-to-refresh. A full refresh puts the data in the
         * day list, resets the recommend exposure tracker and tracks again, and sets loadState to
         * 2; a load-more goes to the topic list. Does nothing once destroyed.
         */
        public void onDataLoaded(boolean hasNext, List<OpusInfo> data, boolean offline, long lastId, PagedLoader.LoadRequest request) {
            if (isDestroyed()) return;
            lastCursor = request.getPage();
            hasMoreData = hasNext;
            if (isRefreshing) {
                adapter.setDayMvList(data);
                videoRecommendTracker.reset();
                videoRecommendTracker.track(adapter.getParentEntity().recommendOpusList, 500L);
                loadState = 2;
            } else {
                adapter.setTopicOpusList(data);
            }
            // The base loader gets the page size when more pages exist and 0 on the last page; GIF
            // playback is then refreshed only for a full refresh.
            onLoadSuccess(hasNext ? getPageSize() : 0, offline, lastId);
            stopGifPlayback(isRefreshing);
        }

        /**
         * On a refresh the day list is cleared, while a failed load-more keeps the rows already
         * shown; then the network error state is shown.
         */
        private void handleNetworkError() {
            if (isDestroyed()) return;
            if (isRefreshing) {
                adapter.setDayMvList(null);
            }
            showNetworkError();
        }

        /**
         * Same clearing rule as the network error, then sets the failure text before passing the
         * error on to the base loader.
         */
        private void handleFail(Integer errorCode, String msg, boolean offline, PagedLoader.LoadRequest request) {
            if (isDestroyed()) return;
            if (isRefreshing) {
                adapter.setDayMvList(null);
            }
            getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            onLoadFail(offline, errorCode, msg);
        }

    }

}
