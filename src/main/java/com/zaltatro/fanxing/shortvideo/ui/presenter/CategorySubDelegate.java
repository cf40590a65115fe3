/*
 * Drives one category page of a two-column short-video grid: a private PagedLoader subclass
 * fetches pages through the protocol object from createRequest() and fills a ShortVideoAdapter. A
 * refresh replaces the adapter data, while a load-more merges the new page into the current items.
 * The shared refreshing flag chooses between those two paths. Scrolling near the end asks for the
 * next page, idle scrolling and first pages report exposure for daily and sub-category labels, and
 * an ExposureTracker is told which visible items may play GIFs. createView must run before loading
 * or scrolling, because it creates the layout manager and the list that the listeners and
 * callbacks read.
 */
package com.zaltatro.fanxing.shortvideo.ui.presenter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ListProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.modul.listplaygif.ExposureTracker;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.adapter.ShortVideoAdapter;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CategorySubDelegate implements ExposureTracker.ExposureListener{
    private PagedListRefresher refresher;
    private Activity context;
    private RecyclerView recyclerView;

    private OnLoadedListener loadedListener;
    /**
     * Set before each refresh and cleared after any answer; onDataLoaded reads it to replace the
     * data rather than merge it.
     */
    private boolean refreshing = false;//标记当前是刷新还是加载更多
    private final int pageSize = 100;
    private ShortVideoAdapter adapter;
    private ExposureTracker playGifController;
    private FixGridLayoutManager layoutManager;
    private ShortVideoLabel label;
    private ExposureReporter exposureTracker;
    /**
     * Supplies visible positions and per-item depth records to the exposure reporter.
     */
    private ExposureReporter.Callback exposureProvider = new ExposureReporter.Callback<OpusInfo>() {
        @Override
        public int[] getVisibleRange() {
            // Null until createView has built the layout manager.
            return layoutManager != null
                    ? new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()}
                    : null;
        }

        @Override
        public BrowesDepthEntity buildBrowseDepth(OpusInfo opusInfo, int position) {
            if (opusInfo == null) return null;
            BrowesDepthEntity entity = new BrowesDepthEntity();
            entity.videoId = opusInfo.id;
            // Only sub-category labels add their label id as the tag, so daily exposure records
            // carry no tag.
            if (label.isSubCategoryMv()) {
                entity.tag = "" + label.getId();
            }
            entity.position = "" + position;
            return entity;
        }

        @Override
        public List<BrowesDepthEntity> buildBrowseDepthList(OpusInfo opusInfo, int position, int visibleStart, int visibleEnd) {
            return null;
        }
    };
    private ShortVideoAdapter.OpusClickListener itemListener = new ShortVideoAdapter.OpusClickListener() {
        @Override
        public void onItemClick(OpusInfo opusInfo, int position) {
            // A copy of the items is taken so that later adapter changes cannot alter the list
            // handed to onOpusClicked.
            ArrayList<OpusInfo> items = new ArrayList<OpusInfo>(adapter.getItems());
            if (!LoginChecker.checkLogin()) {
                return;
            }
            if (opusInfo == null) {
                return;
            }
            // Clicks are ignored until the user is logged in.
            onOpusClicked(items, opusInfo, refresher.getCurrentPage());
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onAuthorClick(OpusInfo opusInfo) {
            if (!LoginChecker.checkLogin()) {
                return;
            }
            if (opusInfo == null) {
                return;
            }
            ActivityHelper.openMineHome(context, opusInfo.getKugou_id());
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // With 100 items, the next page is requested once the last visible position reaches 84
            // (itemCount - 1 - 15). The check runs on every state change, and loadMore is only
            // called while the refresher still reports more.
            int itemCount = layoutManager.getItemCount();
            int fristItemPosition = layoutManager.findLastVisibleItemPosition();
            if (itemCount > 1 && fristItemPosition >= itemCount - 1 - 15) {//接近列表末尾时加载下一页
                if (refresher != null && refresher.hasMore()) {
                    refresher.loadMore(true);
                }
            }
            // Exposure is counted only once scrolling stops, so items the user merely flicked past
            // are not reported.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (exposureTracker != null) {
                    exposureTracker.track(adapter.getItems());
                }
            }
        }
    };

    public CategorySubDelegate(Activity context, ShortVideoLabel category) {
        label = category;
        // Labels that are neither daily nor sub-category get no reporter, and every exposure step
        // below is then skipped.
        if (label.isDayMv()) {
            exposureTracker = new ExposureReporter<OpusInfo>("dk_class_dailyEssence_exposure", exposureProvider);
        }else if (label.isSubCategoryMv()){
            exposureTracker = new ExposureReporter<OpusInfo>("dk_class_item_exposure", exposureProvider);
        }
        initRefresher(context);
    }

    private void initRefresher(Activity context) {
        this.context = context;
        // The same id is used for both the refresh layout and the list layout.
        refresher = new PagedListRefresher(context);
        refresher.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        refresher.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        refresher.getEmptyView().setEmptyText(context.getString(R.string.dk_common_list_is_empty));
        refresher.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_works_240x240);
        refresher.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is ignored once the activity is closing.
                if (CategorySubDelegate.this.context == null
                        || CategorySubDelegate.this.context.isFinishing()) {
                    return;
                }
                startRefresh();
            }
        });

        adapter = new ShortVideoAdapter(context);
        adapter.setOnItemClickListener(itemListener);

        playGifController = new ExposureTracker();
        // This delegate answers getPlayItems for the GIF tracker.
        playGifController.setListener(this);

    }

    public View createView(LayoutInflater inflater, ViewGroup viewParent) {
        View view = inflater.inflate(R.layout.fx_short_video_category_sub, viewParent, false);
        // The refresher needs the inflated view before its empty view is hidden and before the
        // list is wired up.
        refresher.attachView(view);
        refresher.getEmptyView().hide();
        TextView loadingBar = (TextView) view.findViewById(R.id.fx_common_refresh_text);
        loadingBar.setLineSpacing(DisplayUtils.dip2px(context, 7), 1.0f);

        // Two columns, vertical; scrollListener and getPlayItems both depend on this manager.
        layoutManager = new FixGridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        layoutManager.setDebugTag("CategorySubDelegate##RecyclerView");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        if (playGifController != null) {
            // The tracker watches the same RecyclerView it later asks about through getPlayItems.
            playGifController.attach(recyclerView);
        }
        return view;
    }

    public void onShown(boolean visible) {
        if (visible) {
            if (playGifController != null) {
                // Only a page becoming visible refreshes GIF playback; hiding is handled through
                // onPlayStateChanged.
                playGifController.refresh();
            }
        }
    }

    public void onPlayStateChanged(boolean visible, boolean play) {
        if (playGifController != null) {
            if (visible) {
                playGifController.resume(play);
            } else {
                playGifController.pause();
            }
        }
    }


    public void release() {
        if (refresher != null) {
            refresher.destroy();
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (exposureTracker != null) {
            exposureTracker.release();
        }
    }

    public boolean isEmpty() {
        return refresher.isDataEmpty();
    }

    /**
     * Re-attaches the adapter if the list lost it, then always starts a fresh first-page load; the
     * listener is called on every later successful load.
     */
    public void loadWithListener(boolean showLoading, OnLoadedListener listener) {
        loadedListener = listener;
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        startRefresh();
    }

    private void startRefresh() {
        if (refresher == null) {
            return;
        }
        // Marks the coming answer as a refresh, so the adapter is replaced instead of extended.
        refreshing = true;
        refresher.refresh(true);
    }

    public abstract void onOpusClicked(ArrayList<OpusInfo> items, OpusInfo opusInfo, int currentIndex);

    public abstract FxProtocolClient createRequest();

    public PagedListRefresher getRefresher() {
        return refresher;
    }

    @Override
    public List<PlayGifItem> getPlayItems() {
        if (recyclerView == null) {
            return null;
        }
        // The cast matches the FixGridLayoutManager installed in createView.
        FixGridLayoutManager manager = (FixGridLayoutManager) recyclerView.getLayoutManager();
        if (manager == null || adapter == null) {
            return null;
        }
        int start = manager.findFirstVisibleItemPosition();
        int end = manager.findLastVisibleItemPosition();
        // When nothing is visible, the first position can be negative. Clamping it to 0 with an
        // end of -1 makes start > end, and null is returned.
        if (start < 0) {
            start = 0;
        }
        if (start > end) {
            return null;
        }
        List<PlayGifItem> list = adapter.collectPlayItems(recyclerView, start, end);
        return list;
    }

    public interface OnLoadedListener {
        void onLoaded();
    }

    private class PagedListRefresher extends PagedLoader {

        public PagedListRefresher(Activity context) {
            super(context, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // Emptiness is judged from the adapter contents, not from what the loader last
            // received.
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void onLoadComplete(boolean hasMore) {
            super.onLoadComplete(hasMore);
            // At the last page, every label except city ones shows an end-of-list toast.
            if (!hasMore && !label.isCityMv() && !isDetached()) {
                ToastUtils.showToast(getContext(),"最后一页了");
            }
        }

        @Override
        protected void onLoadStart() {
            super.onLoadStart();
        }

        @Override
        protected void onLoadEnd() {
            super.onLoadEnd();
        }

        @Override
        protected void onRefresh() {
            // Pull-to-refresh goes through here as well, so that answer also replaces the data.
            refreshing = true;
            super.onRefresh();
        }

        @Override
        protected void requestPage(PagedLoader.LoadRequest request) {
            setLoading(true);

            // createRequest() is called again at each check, so it must return an equivalent
            // object each time. Anything that is not a PagedProtocol is cast to ListProtocol.
            if (createRequest() == null) {
                onLoadError(null, null, false, request);
                return;
            }
            if (createRequest() instanceof PagedProtocol) {
                requestPaged((PagedProtocol) createRequest(), request);
            } else {
                requestList((ListProtocol) createRequest(), request);
            }
            // The focus badge is dismissed as soon as a focus-label page is requested, before the
            // answer arrives.
            if (label.isFocusMv()) {
                BadgeManager.getInstance().dismissFocusIf(true);
            }
        }

        private void requestPaged(PagedProtocol request, final PagedLoader.LoadRequest loadRequest) {
            // The hasNext flag and the item list are read from the "hasNext" and "list" keys of
            // the answer.
            request.loadPage(loadRequest.isUseCache(), loadRequest.getPage(), loadRequest.getPageSize(), new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list") {
                @Override
                public void onNetworkError() {
                    if (isDetached()) {
                        return;
                    }
                    // A network error only stops the loading state; it shows no error text and
                    // keeps the current items.
                    finishNoMore();
                }

                @Override
                public void onFail(Integer errorCode, String errorString) {
                    if (isDetached()) {
                        return;
                    }
                    onLoadError(errorCode, errorString, isFromCache(), loadRequest);
                }

                @Override
                public void onSuccess(boolean hasNext, List<OpusInfo> list) {
                    if (isDetached()) {
                        return;
                    }
                    onDataLoaded(hasNext, list, isFromCache(), getStartTime(), loadRequest);
                }
            });
        }

        private void requestList(ListProtocol request, final PagedLoader.LoadRequest loadRequest) {
            request.requestList(loadRequest.isUseCache(), new FxProtocolClient.ListHandler<OpusInfo>() {
                @Override
                public void onSuccess(List<OpusInfo> list) {
                    if (isDetached()) {
                        return;
                    }
                    // List protocols have no paging, so each answer is reported as the last page.
                    onDataLoaded(false, list, isFromCache(), getStartTime(), loadRequest);
                }

                @Override
                public void onNetworkError() {
                    if (isDetached()) {
                        return;
                    }
                    finishNoMore();
                }

                @Override
                public void onFail(Integer errorCode, String errorString) {
                    if (isDetached()) {
                        return;
                    }
                    onLoadError(errorCode, errorString, isFromCache(), loadRequest);
                }
            });
        }

        /**
         * Stops loading without touching the data, and clears the refresh mark so that a later
         * load-more merges.
         */
        private void finishNoMore() {
            if (isDetached()){
                return;
            }
            refreshing = false;
            stopLoading();
        }

        private void onLoadError(Integer errorCode, String errorString, boolean hasNext, PagedLoader.LoadRequest loadRequest) {
            if (isDetached()){
                return;
            }
            refreshing = false;
            // For that one server code with non-empty text, the server message is shown in place
            // of the generic failure text.
            if (errorCode != null && errorCode == 1100037 && !TextUtils.isEmpty(errorString)) {
                getEmptyView().setErrorText(errorString);
            } else {
                getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            }
            onLoadFail(hasNext, errorCode, errorString);
        }

        private void onDataLoaded(boolean hasNext, List<OpusInfo> list, boolean fromCache, long startTime, PagedLoader.LoadRequest loadRequest) {
            if (isDetached()){
                return;
            }
            // The listener fires before the data is applied, on cache and network answers alike.
            if (loadedListener != null) {
                loadedListener.onLoaded();
            }
            // A null list is treated as an empty page.
            List<OpusInfo> items = list == null ? new ArrayList<OpusInfo>() : list;
            boolean lastRefreshing = refreshing;
            if (refreshing) {
                // Clearing first and then setting makes a refresh fully replace the old items.
                adapter.setData(null);
                adapter.setData(items);
            } else {
                // Duplicates of items already shown are updated in place and dropped from the
                // page, so only new items are appended.
                items = mergeOpusList((ArrayList<OpusInfo>) adapter.getItems(), items);
                adapter.addData(items);
            }

            refreshing = false;
            // Zero is reported as the page when the server says no next page follows.
            onLoadSuccess(hasNext ? getCurrentPage() : 0, fromCache, startTime);
            // GIF playback is refreshed only after a refresh, not after a load-more.
            onShown(lastRefreshing);
            // With refreshing cleared just above, this runs only when page 1 was loaded; it
            // restarts exposure tracking after a 500 delay.
            if (exposureTracker != null && (refreshing || loadRequest.getPage() == 1)) {
                exposureTracker.reset();
                exposureTracker.track(adapter.getItems(), 500);
            }
        }

        /**
         * Matching uses OpusInfo.equals through indexOf. For example, old [A, B] and new [B', C]
         * with B' equal to B give old [A, B'] and a returned list of [C]. Both lists are changed
         * in place, and either list being null or empty returns newList untouched.
         */
        private List<OpusInfo> mergeOpusList(ArrayList<OpusInfo> oldList, List<OpusInfo> newList) {
            if (newList == null || newList.isEmpty() || oldList == null || oldList.isEmpty()) {
                return newList;
            }
            Iterator<OpusInfo> ite = newList.iterator();
            while (ite.hasNext()) {
                OpusInfo opusInfo = ite.next();
                if (opusInfo == null) {
                    continue;
                }
                int index = oldList.indexOf(opusInfo);
                if (index >= 0) {
                    oldList.set(index, opusInfo);
                    ite.remove();
                }
            }
            return newList;
        }

        /**
         * Either the delegate's activity or the loader's context finishing stops all callbacks
         * from touching the UI.
         */
        private boolean isDetached() {
            return context == null || context.isFinishing() || getContext() == null|| getContext().isFinishing();
        }
    }

}
