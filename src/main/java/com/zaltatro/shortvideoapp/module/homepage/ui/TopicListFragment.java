/*
 * Shows a vertical, paged list of topic rows, each holding a horizontal strip of videos, plus a
 * banner row and a create-topic entry added at runtime. TopicListPager drives loading: requestPage
 * fetches a page, and onTopicsLoaded either replaces everything after the header rows or appends
 * rows it has not seen yet. The shared flags refreshFromStart, firstLoad and forceRefresh link the
 * refresh sources (view creation, resume, visibility, events, the facade presenter) to that
 * loading path, so they must be set before refreshList runs. A scroll listener triggers load-more,
 * a one-time end-of-list toast, browse-depth stats and exposure reporting, whose callback reads
 * the visible part of each row's video strip.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.category.BannerController;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.protocol.TopicAreaProtocol;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicCreateCheckRequest;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicListRequest;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;
import com.zaltatro.fanxing.shortvideo.topic.ui.UserTopicFragment;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.event.ForceRefreshTopic;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.common.stats.DurationStats;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.module.homepage.adapter.TopicListAdapter;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListWrapper;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing the adapter's action interface routes row, video, create and mine-topic taps back
 * to this fragment.
 */
public class TopicListFragment extends BaseFragment implements TopicListAdapter.TopicActionListener {
    private RecyclerView recyclerView;
    private TopicListAdapter adapter;
    private TopicListPager pager;
    /**
     * When true, the next successful page replaces all items after the header instead of
     * appending. onTopicsLoaded and the two error paths clear it.
     */
    private boolean refreshFromStart = false;
    /**
     * Stops the end-of-list toast from repeating while the list stays at the bottom; it is cleared
     * once the list can scroll down again.
     */
    private boolean noDataToastShown = false;

    /**
     * Makes the next requestPage also fetch banners and create permission; it is cleared as soon
     * as that happens.
     */
    private boolean firstLoad = false;
    /**
     * Set by ForceRefreshTopic and acted on in onResume or setUserVisibleHint(true); refreshList
     * clears it.
     */
    private boolean forceRefresh;

    private BannerController bannerHelper;
    private ExposureReporter<TopicListWrapper> exposureTracker;
    private FixLinearLayoutManager layoutManager;
    /**
     * Together with loadingCreatePermission, keeps a second request from starting while one is in
     * flight. Every callback of the matching request resets it.
     */
    private boolean loadingBanners = false;
    private boolean loadingCreatePermission = false;

    /**
     * Deepest last-visible adapter position reported so far. It is reset on refresh so depth is
     * reported again from the top.
     */
    private int maxBrowseDepth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is registered only when the host is a FacadeHolder with a non-null facade,
        // so facade refresh messages reach this fragment only then.
        if(getContext() instanceof FacadeHolder) {
            ComponentHost facade = ((FacadeHolder) getContext()).getFacade();
            if(facade != null) {
                facade.providePresenter(new RefreshEventListener(facade));
            }
        }

        adapter = new TopicListAdapter(getActivity(), this);

        exposureTracker = new ExposureReporter<>("dk_home_topic_exposure", new ExposureReporter.Callback<TopicListWrapper>() {
            @Override
            public int[] getVisibleRange() {
                // Returns null until initViews has created layoutManager.
                return layoutManager != null ? new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()} : null;
            }

            @Override
            public List<BrowesDepthEntity> buildBrowseDepthList(TopicListWrapper topicListWrapper, int position, int visibleStart, int visibleEnd) {
                List<BrowesDepthEntity> exposureList = null;
                if (topicListWrapper == null) {
                    return null;
                }

                // getChildAt takes an index among attached children, so the adapter position is
                // shifted by the first visible position. For example, position 7 with visibleStart
                // 5 gives child 2.
                View itemView = recyclerView.getChildAt(position - visibleStart);
                RecyclerView.ViewHolder vh = itemView != null ? recyclerView.getChildViewHolder(itemView) : null;
                // Only topic rows have this holder type, so banner and create rows, or rows
                // without a video strip, produce no list.
                if (itemView != null && vh != null && vh instanceof TopicListAdapter.TopicListHolder) {
                    TopicListAdapter.TopicListHolder holder = (TopicListAdapter.TopicListHolder) vh;
                    if (holder.videoList == null) {
                        return null;
                    }

                    // Topic-row wrappers are built from TopicListEntity in wrapTopicLists, which
                    // makes this cast hold for those rows.
                    List<TopicEntity> list = ((TopicListEntity) topicListWrapper.getEntity()).getVideos();
                    FixLinearLayoutManager flm = (FixLinearLayoutManager) holder.videoList.getLayoutManager();

                    // visible range of the horizontal video list inside this item
                    int firstItemPosition = flm.findFirstVisibleItemPosition();
                    int lastItemPosition = flm.findLastVisibleItemPosition();

                    // Both bounds are clamped to the video count, start also to 0 (an empty strip
                    // reports -1), and end is exclusive, so list.get stays in range; with 5 videos
                    // and visible 3..7 the loop reports indexes 3 and 4.
                    int start = Math.min(Math.max(firstItemPosition, 0), list.size());
                    int end = Math.min(lastItemPosition + 1, list.size());
                    exposureList = new ArrayList<>();
                    for (int i = start; i < end; i ++) {
                        TopicEntity entity = list.get(i);
                        BrowesDepthEntity model = new BrowesDepthEntity();
                        model.videoId = entity.id;
                        // The position recorded is the index inside the row's video strip, stored
                        // as a string.
                        model.position = "" + i;

                        exposureList.add(model);
                    }
                }
                return exposureList;
            }

            @Override
            public BrowesDepthEntity buildBrowseDepth(TopicListWrapper topicListWrapper, int position) {
                // This always returns null, so no single-entry record is produced for a row.
                return null;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_topic_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Both flags are set before the first load, so the first page replaces the list and also
        // pulls banners and create permission. false is passed to setShowLoading.
        refreshFromStart = true;
        firstLoad = true;
        refreshList(false);
    }

    private void initViews(View view) {
        View loadingRoot = view.findViewById(R.id.homepage_topiclist_root_layout);
        StubViewUtils.applyStubPadding(getActivity(), loadingRoot);

        pager = new TopicListPager(getActivity());
        pager.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        pager.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        pager.attachView(view.findViewById(R.id.homepage_topiclist_root_layout));
        pager.getEmptyView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        // This initial retry refreshes through the pager directly. After a failure, bindEmptyRetry
        // replaces it with a version that checks the network first.
        pager.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.refresh(true);
            }
        });

        layoutManager = new FixLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setDebugTag("TopicListFragment");

        recyclerView = (RecyclerView) pager.getListView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // A zero change duration makes changed items redraw at once, without the default
        // cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        bannerHelper = new BannerController(getActivity());
        bannerHelper.setListener(bannerListener);
        adapter.setCategoryListener(bannerHelper);
    }

    private void bindEmptyRetry() {
        // Clears the action text and, further down, the action handler, so after an error the
        // empty view offers only retry.
        pager.getEmptyView().setActionText("");
        pager.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity can be null once the fragment is detached, and the network
                // check needs its context.
                if (hostActivity == null) {
                    return;
                }
                if (!DeviceUtil.isNetworkAvailable(hostActivity.getApplicationContext())) {
                    ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.fx_network_error_off));
                    return;
                }
                refreshList(true);
            }
        });
        // The cast to View.OnClickListener picks which setActionClickListener overload receives
        // the null.
        pager.getEmptyView().setActionClickListener((View.OnClickListener) null);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Display time is measured only while this page is the visible one; onPause stops the same
        // timer under the same check.
        if (getUserVisibleHint()) {
            DurationStats.start("dk_focus_display_duration");
        }

        // A ForceRefreshTopic that arrived while the fragment was in the background is applied
        // here.
        if (forceRefresh) {
            refreshList(false);
        }
    }

    /**
     * Only marks the flags; the reload waits until onResume or until the page becomes visible.
     */
    public void onEventMainThread(ForceRefreshTopic event) {
        forceRefresh = true;
        refreshFromStart = true;

    }


    /** Login (257) and logout (260) reach onLoginStateChanged. */
    @Override
    public void onEventMainThread(ShortVideoEvent event) {
        if (event != null && (event.eventCode == 257 || event.eventCode == 260)) {
            onLoginStateChanged();
        }
    }

    @Override
    public void onLoginStateChanged() {
        super.onLoginStateChanged();
        // Re-checks whether the user may create topics. When logged out, that check removes the
        // create entry instead.
        loadCreatePermission();
    }

    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();
        loadCreatePermission();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getUserVisibleHint()) {
            DurationStats.stop("dk_focus_display_duration");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureTracker != null) {
            exposureTracker.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (forceRefresh) {
                // The loading indicator is shown only when the list has no items. If the view does
                // not exist yet, refreshList returns early and leaves forceRefresh set.
                refreshList(adapter == null || adapter.getItems().isEmpty());
            }
            if (bannerHelper != null) {
                // The banner controller runs only while the page is visible and is stopped again
                // when it is hidden.
                bannerHelper.start();
            }
            DurationStats.start("dk_focus_display_duration");
            DurationStats.start("dk_focus_stop_duration");
        } else {
            DurationStats.stop("dk_focus_display_duration");
            DurationStats.stop("dk_focus_stop_duration");
            if (bannerHelper != null) {
                bannerHelper.stop();
            }
        }
    }

    public class TopicListPager extends PagedLoader {

        public TopicListPager(Activity activity) {
            // Passes 30 as the page size to PagedLoader.
            super(activity, 30);
        }

        @Override
        protected boolean isDataEmpty() {
            // Reports empty when the adapter is missing or holds no items.
            return adapter == null || adapter.isEmpty();
        }

        @Override
        public boolean isActive() {
            return !isDestroyed();
        }

        @Override
        protected void onLoadComplete(boolean hasMore) {
            if (isDestroyed()) {
                return;
            }

            if (!hasMore) {
                TopicListFragment.this.lastTip = ToastUtils.showToast(activity, "没有更多数据了");
            }
        }

        @Override
        protected void onRefresh() {
            // A pull-to-refresh resets these, so the first page replaces the list, banners and
            // permission are fetched again, and browse depth is reported afresh.
            refreshFromStart = true;
            firstLoad = true;
            maxBrowseDepth = 0;
            super.onRefresh();
        }

        @Override
        protected void requestPage(final PagedLoader.LoadRequest request) {
            if (isDestroyed()) {
                return;
            }

            new TopicListRequest(getContext())
                    .fetchList(request.getPage(), request.getPageSize(), new FxProtocolClient.HasNextListHandler<TopicListEntity>("hasNext", "list") {
                @Override
                public void onSuccess(boolean bHasNext, List<TopicListEntity> list) {

                    // When destroyed, the page is dropped, but onLoadSuccess is still called with
                    // the requested page size.
                    if (TopicListPager.this.isDestroyed()) {
                        TopicListPager.this.onLoadSuccess(request.getPageSize(), isFromCache(), getStartTime());
                        return;
                    }
                    onTopicsLoaded(list);
                    // The count is the page size when more pages exist and 0 otherwise. For
                    // example, hasNext false passes 0.
                    TopicListPager.this.onLoadSuccess(bHasNext ? TopicListPager.this.getPageSize() : 0, isFromCache(), getStartTime());

                }

                @Override
                public void onFail(Integer iErrorCode, String msg) {
                    onLoadError(iErrorCode, msg, isFromCache(), request);
                }

                @Override
                public void onNetworkError() {
                    // A network error skips onLoadFail and shows the network-error state with the
                    // offline-aware retry.
                    resetLoadingState();
                }
            });

            // banners and the create entry are only fetched with the first page
            if (firstLoad) {
                // Cleared before the extra requests start, so later page requests do not fetch
                // them again. They are sent right after the page request, without waiting for its
                // result.
                firstLoad = false;
                loadBanners();
                loadCreatePermission();
            }
        }

        public void onTopicsLoaded(List<TopicListEntity> list) {
            // After a refresh, every item after the header rows is removed and the new page
            // inserted in their place, so banner and create entries at the front stay. The list
            // then scrolls to the top and exposure tracking restarts on the new rows, with 500
            // passed as the second argument.
            if (refreshFromStart) {
                refreshFromStart = false;
                List<TopicListWrapper> wrapperList = wrapTopicLists(list);

                int adapterTopicCount = adapter.getHeaderCount();
                adapter.removeFrom(adapterTopicCount);
                adapter.addAll(adapterTopicCount, wrapperList);
                recyclerView.scrollToPosition(0);

                exposureTracker.reset();
                exposureTracker.track(wrapperList, 500l);
            } else {
                // Later pages drop topics already in the adapter before appending, so overlapping
                // pages add no duplicate rows.
                List<TopicListEntity> filterList = DisplayUtils.removeDuplicates((List) adapter.getItems(), list);
                List<TopicListWrapper> wrapperList = wrapTopicLists(filterList);
                adapter.addData(wrapperList);

            }
        }

        private void resetLoadingState() {
            if (isDestroyed()) {
                return;
            }

            // Clearing both flags means a pending replace or first-load fetch does not carry over
            // to a later page.
            refreshFromStart = false;
            firstLoad = false;
            bindEmptyRetry();
            showNetworkError();
        }

        private void onLoadError(Integer iErrorCode, String msg, boolean fromCache, PagedLoader.LoadRequest request) {
            if (isDestroyed()) {
                return;
            }

            refreshFromStart = false;
            firstLoad = false;
            // The server message is shown only when both a code and a non-empty message arrived;
            // otherwise the generic load-failure text is used.
            if (iErrorCode != null && !TextUtils.isEmpty(msg)) {
                getEmptyView().setErrorText(msg);
            } else {
                getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            }
            bindEmptyRetry();
            onLoadFail(fromCache, iErrorCode, msg);
        }


        private List<TopicListWrapper> wrapTopicLists(List<TopicListEntity> filterList) {
            List<TopicListWrapper> wrapperList = new ArrayList<>();

            TopicListEntity topicListEntity;
            TopicListWrapper wrapper;
            for (int i = 0; i < filterList.size(); i++) {
                topicListEntity = filterList.get(i);
                // Every topic row uses type 1; loadBanners builds its wrapper with 2, and the
                // create entry uses 3.
                wrapper = new TopicListWrapper(topicListEntity, topicListEntity.getId(), 1);
                wrapperList.add(wrapper);
            }
            return wrapperList;
        }
    }

    @Override
    public void onTopicListClick(TopicListEntity entity, int position) {
        if (entity == null) {
            return;
        }
        // When LoginChecker.check returns false, nothing is opened and no event is sent.
        if (!LoginChecker.check()) {
            return;
        }
        ActivityHelper.openTopicDetail(getActivity(), entity.getId());
        StatisticsReporter.onEvent("dk_topic_list_enter_topic");
    }

    @Override
    public void onCreateTopic() {
        CreateTopicActivity.createNewTopic(getActivity(), 1, 1);
    }

    @Override
    public void onMineTopicClick() {
        SVFragContainerActivity.start(getActivity(), UserTopicFragment.class, "我的话题", null);
    }

    @Override
    public void onTopicClick(TopicEntity topicEntity, int index, String topicId) {
        if (!LoginChecker.check()) {
            return;
        }

        // The owning row is found by topic id in the adapter items; the first match wins.
        if (topicEntity == null || adapter == null || adapter.getItems() == null) {
            return;
        }

        TopicListEntity topicListEntity = null;
        for (TopicListWrapper aList : adapter.getItems()) {
            if (TextUtils.equals(aList.getTopicId(), topicId)) {
                topicListEntity = (TopicListEntity) aList.getEntity();
                break;
            }
        }

        if (topicListEntity == null)
            return;

        // play topic video
        ArrayList<OpusInfo> videos = new ArrayList<>();
        // The row's whole video strip becomes the player's list.
        videos.addAll(topicListEntity.getVideos());

        int position = 0;
        OpusInfo opusInfo = null;
        // The start index is the strip index whose id matches the tapped video. It stays 0 when no
        // id matches or the tapped video has no id.
        for (int i = 0; i < videos.size(); i++) {
            opusInfo = videos.get(i);
            if (topicEntity.getId() != null) {
                if (topicEntity.getId().equals(opusInfo.id)) {
                    position = i;
                    break;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 109);
        bundle.putInt("key.position", position);
        bundle.putInt("key.page.index", 0);
        // 附带当前话题 id
        bundle.putString("key.topic.code", topicId);

        ActivityHelper.openPlayer(getContext(), bundle, videos);
        StatisticsReporter.onEvent("dk_topic_list_enter_player");
    }

    @Override
    public void onItemClick(View adContainer, ImageMarker imageMarker, int position, int extra) {

    }

    public class RefreshEventListener extends BasePresenter implements TopicFacadeListener {
        public RefreshEventListener(ComponentHost facade) {
            super(facade);
        }

        @Override
        public void onEvent(int msgId, Bundle data) {
            // Only message 502 whose extra names this class triggers a reload, so refreshes meant
            // for other fragments are ignored. refreshFromStart is set first, so the loaded page
            // replaces the list.
            if (msgId == 502 && data != null) {
                String className = data.getString("extra_key_string");
                if (TextUtils.equals(className, TopicListFragment.class.getName())) {
                    refreshFromStart = true;
                    refreshList(true);
                    maxBrowseDepth = 0;
                }
            }

        }
    }

    private void refreshList(boolean isLoading) {
        if (pager == null) {
            return;
        }
        // forceRefresh is cleared only once a pager exists, so a forced refresh requested before
        // the view is created is kept.
        forceRefresh = false;
        pager.setShowLoading(isLoading);

        pager.refresh(true);
    }

    public interface TopicFacadeListener extends EventListener {
    }

    private void loadBanners(){
        if (loadingBanners) {
            return;
        }

        loadingBanners = true;
        TopicAreaProtocol aera = new TopicAreaProtocol(getContext());
        aera.fetchTopicArea(true, new FxProtocolClient.ListHandler<TopicBannerEntity>() {
            @Override
            public void onSuccess(List<TopicBannerEntity> list) {
                loadingBanners = false;
                // The whole banner list goes into one wrapper, which is placed in front of the
                // other items.
                TopicListWrapper bannerWrapper = new TopicListWrapper(list, 2);
                adapter.prependWrapper(bannerWrapper);
            }

            @Override
            public void onNetworkError() {
                loadingBanners = false;
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                loadingBanners = false;
            }
        });
    }

    private BannerController.BannerListener bannerListener = new BannerController.BannerListener() {

        @Override
        public void onPageSelected(int position, TopicBannerEntity entity) {
            if (entity == null) {
                return;
            }
    		// The slide position is sent as a string along with the banner id.
    		StatisticsReporter.onEvent("dk_class_topic_banner_display", entity.getId(), position + "");
        }

        @Override
        public void onBannerClick(View v, int position, TopicBannerEntity entity) {
            if (entity == null) {
                return;
            }
            // H5 banners open their URL and topic banners open the topic. Other types open
            // nothing, but the click event is still reported.
            if (entity.isH5Type()) {
                ActivityHelper.openH5Page(getContext(), entity.getH5Url());
            } else if (entity.isTopicType()) {
                ActivityHelper.openTopicDetail(getActivity(), entity.getId());
            }
            StatisticsReporter.onEvent("dk_class_topic_banner_click_success", entity.getId(), position + "");
        }

    };

    /**
     * Shows the create-topic entry when the logged-in user may create topics, removes it otherwise.
     */
    private void loadCreatePermission(){
        // The logged-out branch sends no request and removes the entry right away.
        if (UserInfoManager.isLogin()){
            if (loadingCreatePermission) {
                return;
            }
            loadingCreatePermission = true;
            TopicCreateCheckRequest request = new TopicCreateCheckRequest(getContext());
            request.checkCreateAllowed(UserInfoManager.getUserId(), new FxProtocolClient.JsonObjectHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    loadingCreatePermission = false;
                    // The result is ignored when the host is no longer valid, so no item is
                    // inserted into a list that is gone.
                    if (isHostInvalid()) {
                        return;
                    }
                    // optBoolean gives false when the key is missing or not a boolean, so the
                    // entry is added only on an explicit true.
                    if (result.optBoolean("allow_create")) {
                        TopicListWrapper wrapper = new TopicListWrapper(null, 3);
                        adapter.insertAfterHeader(wrapper);
                    }
                }

                @Override
                public void onNetworkError() {
                    loadingCreatePermission = false;
                }

                @Override
                public void onFail(Integer errorCode, String errorInfo) {
                    loadingCreatePermission = false;
                    // A failure only resets the guard; the list is left unchanged.
                    if (isHostInvalid()) {
                        return;
                    }
                }
            });
        } else {
            adapter.removeCreateItem();
        }
    }

    // ==================== 曝光帖子逻辑 ==============================
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The cast relies on initViews having set a LinearLayoutManager subclass on this list.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int itemCount = manager.getItemCount();
            int lastItemPos = manager.findLastVisibleItemPosition();

            if (pager != null) {
                // The load-more check runs on every scroll-state change, not only when idle.
                // TwoThirdsRefreshStrategy decides from the last visible position, the item count
                // and hasMore.
                boolean canRefreshToNextPage = TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(
                        lastItemPos, itemCount, pager.hasMore());
                if (canRefreshToNextPage) {
                    pager.loadMore(true);
                }
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) is false at the bottom. The toast then shows once per
                // arrival at the bottom and only when no pages are left.
                if (!TopicListFragment.this.recyclerView.canScrollVertically(1)) {
                    if (pager != null && !pager.hasMore()) {
                        if (!noDataToastShown) {
                            noDataToastShown = true;
                            ToastUtils.showToast(getContext(), R.string.sv_common_has_no_data, 0);
                        }
                    }
                } else {
                    noDataToastShown = false;
                }

                // Depth only grows. For example, with a max of 9, a last visible 12 reports 12,
                // and a later stop at 5 reports nothing.
                if (lastItemPos > maxBrowseDepth) {
                    maxBrowseDepth = lastItemPos;
                    StatisticsReporter.onEvent("dk_focus_browse_depth", maxBrowseDepth + "");
                }

                // Exposure is re-checked each time scrolling comes to rest, over all adapter
                // items.
                exposureTracker.track(adapter.getItems());
            }
        }
    };
    // ======================================================================
}
