package com.zaltatro.fanxing.core.common.paging;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.helper.StatusViewController;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Drives a paged list: pull-to-refresh, load-more and the loading, empty and error states.
 * A subclass sends the request for a page in {@link #requestPage} and reports the answer with
 * {@link #onLoadSuccess}, {@link #onLoadFail} or {@link #showNetworkError}. Pages count from 1.
 */
public abstract class PagedLoader {

    public static final int STATE_NO_VIEW = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_DESTROYED = 3;

    /**
     * One page request. It is cancelled once a newer request starts or the loader is destroyed.
     */
    public static class LoadRequest {
        private final int page;
        private final int pageSize;
        private final boolean firstPage;
        private final boolean useCache;
        private volatile boolean cancelled;

        LoadRequest(int page, int pageSize, boolean firstPage, boolean useCache) {
            this.page = page;
            this.pageSize = pageSize;
            this.firstPage = firstPage;
            this.useCache = useCache;
        }

        public int getPage() {
            return page;
        }

        public int getPageSize() {
            return pageSize;
        }

        /**
         * True for the request of the first page, which replaces the list.
         */
        public boolean isFirstPage() {
            return firstPage;
        }

        /**
         * The flag given to refresh or loadMore, passed on to the page protocol.
         */
        public boolean isUseCache() {
            return useCache;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    protected final Activity activity;
    private final int pageSize;
    private final StatusViewController emptyView;

    private View rootView;
    private View listView;
    private SwipeRefreshLayout refreshLayout;
    private PtrFrameLayout ptrLayout;
    private int refreshLayoutId;
    private int listLayoutId;
    private boolean refreshEnabled = true;
    private PagedLoaderListeners.OnRefreshListener refreshListener;

    private int nextPage = getFirstPage();
    private int currentPage = 0;
    private boolean hasMore = true;
    private boolean loading;
    private boolean showLoading = true;
    private boolean destroyed;
    private LoadRequest currentRequest;

    public PagedLoader(Activity activity, int pageSize) {
        this.activity = activity;
        this.pageSize = pageSize;
        this.emptyView = new StatusViewController(activity);
    }

    /**
     * Sends the request for the page. The answer must end in onLoadSuccess, onLoadFail,
     * showNetworkError or stopLoading, or the loader stays in the loading state.
     */
    protected abstract void requestPage(LoadRequest request);

    /**
     * Whether the host's list holds no items; the empty state shows after a load when it does not.
     */
    protected boolean isDataEmpty() {
        return true;
    }

    /**
     * Whether the host still takes results; answers that arrive otherwise are dropped.
     */
    public boolean isActive() {
        return !destroyed;
    }

    /** Called before each page request. */
    protected void onLoadStart() {
    }

    /** Called when a page request ends, with any outcome. */
    protected void onLoadEnd() {
    }

    /** Called when the loading indicator is shown or hidden. */
    protected void onLoadingStateChanged(boolean show) {
    }

    /** Called by refresh before the first page is requested. */
    protected void onRefresh() {
    }

    /**
     * The user pulled the list down: the refresh listener runs if one is set, else a refresh.
     */
    protected void onPullRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            refresh(true);
        }
    }

    /** Called by loadMore before the next page is requested. */
    protected void onLoadMore() {
    }

    /** Called after a later page loaded, with whether more pages follow. */
    protected void onLoadComplete(boolean hasMore) {
    }

    /** Shows the empty state; called after a load that leaves the list empty. */
    protected void showEmpty() {
        emptyView.showEmpty();
    }

    /** Hides the state view; called after a load that leaves items in the list. */
    protected void onShowContent() {
        emptyView.hide();
    }

    public void attachView(View root) {
        rootView = root;
        resolveViews();
    }

    public void setRefreshLayoutId(int id) {
        refreshLayoutId = id;
        resolveViews();
    }

    public void setListLayoutId(int id) {
        listLayoutId = id;
        resolveViews();
    }

    /**
     * Finds the list and the refresh layout once the root and the ids are known. When the refresh
     * id names the list itself, the list is wrapped in a SwipeRefreshLayout in place; when it names
     * a PtrFrameLayout and no list id is set, the list is the frame's content.
     */
    private void resolveViews() {
        int listId = listLayoutId != 0 ? listLayoutId : refreshLayoutId;
        if (rootView == null || listView != null || listId == 0) {
            return;
        }
        listView = rootView.getId() == listId ? rootView : rootView.findViewById(listId);
        if (listView == null) {
            return;
        }
        View refreshView = refreshLayoutId == 0 ? null : rootView.findViewById(refreshLayoutId);
        if (refreshView instanceof SwipeRefreshLayout) {
            refreshLayout = (SwipeRefreshLayout) refreshView;
        } else if (refreshView instanceof PtrFrameLayout) {
            ptrLayout = (PtrFrameLayout) refreshView;
            if (listLayoutId == 0 && ptrLayout.getContentView() != null) {
                // Without a list id the list is the frame's content.
                listView = ptrLayout.getContentView();
            }
            ptrLayout.setEnabled(refreshEnabled);
            ptrLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    onPullRefresh();
                }
            });
        } else if (refreshView == listView && listView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) listView.getParent();
            int index = parent.indexOfChild(listView);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            parent.removeView(listView);
            refreshLayout = new SwipeRefreshLayout(activity);
            refreshLayout.addView(listView, new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(refreshLayout, index, params);
        }
        if (refreshLayout != null) {
            refreshLayout.setEnabled(refreshEnabled);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onPullRefresh();
                }
            });
        }
        emptyView.attach(refreshLayout != null ? refreshLayout : ptrLayout != null ? ptrLayout : listView);
    }

    public View getListView() {
        resolveViews();
        return listView;
    }

    /**
     * The pull-to-refresh frame when the refresh id names a PtrFrameLayout, else null.
     */
    public PtrFrameLayout getPtrHelper() {
        resolveViews();
        return ptrLayout;
    }

    /**
     * The empty state's mode; -1, the only one that callers pass, is the default empty state.
     */
    public void setEmptyMode(int mode) {
    }

    public StatusViewController getEmptyView() {
        return emptyView;
    }

    public Activity getContext() {
        return activity;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
        if (ptrLayout != null) {
            ptrLayout.setEnabled(enabled);
        }
    }

    /**
     * Whether the next load shows the loading state while the list is empty.
     */
    public void setShowLoading(boolean show) {
        showLoading = show;
    }

    public void setOnRefreshListener(PagedLoaderListeners.OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Loads the first page again. onRefresh runs first; when it started a load itself, or one is
     * still running, no second request is sent.
     */
    public void refresh(boolean useCache) {
        if (destroyed) {
            return;
        }
        onRefresh();
        if (loading) {
            return;
        }
        nextPage = getFirstPage();
        hasMore = true;
        request(useCache);
    }

    /**
     * Loads the next page, unless one is loading or the last page was reached.
     */
    public void loadMore(boolean useCache) {
        if (destroyed || loading || !hasMore()) {
            return;
        }
        onLoadMore();
        request(useCache);
    }

    private void request(boolean useCache) {
        if (currentRequest != null) {
            currentRequest.cancelled = true;
        }
        LoadRequest request = new LoadRequest(nextPage, pageSize, nextPage == getFirstPage(), useCache);
        currentRequest = request;
        loading = true;
        if (showLoading && isDataEmpty()) {
            emptyView.showLoading();
            onLoadingStateChanged(true);
        }
        onLoadStart();
        requestPage(request);
    }

    public boolean canRefresh() {
        return !loading && !destroyed;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Sets the page that the next request asks for.
     */
    public void setPage(int page) {
        nextPage = page;
    }

    public int getFirstPage() {
        return 1;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * The page of the last successful answer, 0 before any.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getState() {
        if (destroyed) {
            return STATE_DESTROYED;
        }
        if (loading) {
            return STATE_LOADING;
        }
        return listView == null ? STATE_NO_VIEW : STATE_IDLE;
    }

    /**
     * Reports a page. A count above 0 means more pages follow; the pager is given the page size
     * while the server reports more and 0 otherwise.
     */
    public void onLoadSuccess(int count, boolean fromCache, long time) {
        if (!isActive()) {
            return;
        }
        LoadRequest request = currentRequest;
        hasMore = count > 0;
        if (request != null) {
            currentPage = request.getPage();
            nextPage = request.getPage() + 1;
        }
        finishLoad();
        if (isDataEmpty()) {
            showEmpty();
        } else {
            onShowContent();
        }
        if (request != null && !request.isFirstPage()) {
            onLoadComplete(hasMore);
        }
        if (!hasMore) {
            onNoMoreData(request == null || request.isFirstPage());
        }
    }

    /** The server has no page after this one; isInit when that answer was the first page. */
    protected void onNoMoreData(boolean isInit) {
    }

    /**
     * Reports a failed page. With keepContent, or while the list holds items, the error state is
     * not shown.
     */
    public void onLoadFail(boolean keepContent, Integer code, String msg) {
        if (!isActive()) {
            return;
        }
        finishLoad();
        if (isDataEmpty()) {
            if (keepContent) {
                showEmpty();
            } else {
                emptyView.showError();
            }
        }
    }

    /**
     * Reports a request that failed for want of network; an empty list shows the error state.
     */
    public void showNetworkError() {
        if (!isActive()) {
            return;
        }
        finishLoad();
        if (isDataEmpty()) {
            emptyView.showError();
        }
    }

    /**
     * Ends the loading state and leaves the list and the state view as they are.
     */
    public void stopLoading() {
        if (!isActive()) {
            return;
        }
        finishLoad();
    }

    private void finishLoad() {
        loading = false;
        currentRequest = null;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (ptrLayout != null) {
            ptrLayout.refreshComplete();
        }
        if (emptyView.isShowing()) {
            emptyView.hideLoading();
            onLoadingStateChanged(false);
        }
        onLoadEnd();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Stops delivering results; the running request is cancelled.
     */
    public void destroy() {
        destroyed = true;
        if (currentRequest != null) {
            currentRequest.cancelled = true;
            currentRequest = null;
        }
        loading = false;
        refreshListener = null;
    }
}
