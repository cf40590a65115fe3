package com.jalratia.wsing.template.list;

import android.support.v7.widget.RecyclerView;

import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.ArrayList;

/**
 * Paged list fragment. BaseTDataListFragment holds the parts (newLogic, createAdapter,
 * createLayoutManager, getRootLayoutId, requestPageData) and the empty, error and no-network states;
 * this adds the switches for pull-to-refresh, load-more and the empty view, and the hooks that
 * the lazy-loading fragments use. loadData runs once as the list begins (the subclasses' setup;
 * the lazy-loading fragments leave it empty); then the first page loads through showLoading, which
 * sets the load-more footer to LOADING, so that the list asks onLoadMore for it.
 */
public abstract class TDataListFragment<L extends JsonListLoader, D, A extends RecyclerView.Adapter>
        extends BaseTDataListFragment<L, D, A> {

    /**
     * Told when the list shows a state of its own, such as the empty one.
     */
    public interface StateListener {
        void onStateChanged(String message, boolean empty);
    }

    protected StateListener stateListener;

    @Override
    protected void beginAction() {
        super.beginAction();
        loadData();
    }

    @Override
    protected void onRefresh() {
        if (!isRefreshEnabled()) {
            stopRefresh();
            return;
        }
        onRefreshStart();
        super.onRefresh();
    }

    /**
     * Called as a refresh starts, before the first page is requested.
     */
    protected void onRefreshStart() {
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * With load-more off, every page ends the list.
     */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected void updateLoadMoreState(ArrayList<D> list) {
        if (!isLoadMoreEnabled()) {
            setHasMore(false);
        }
        super.updateLoadMoreState(list);
    }

    /**
     * With the empty view off, an empty first page only ends the list, as a later one does.
     */
    protected boolean isEmptyEnabled() {
        return true;
    }

    @Override
    protected void handleEmpty() {
        if (totalCount == 0 && isEmptyEnabled()) {
            super.handleEmpty();
        } else {
            onNoMoreData();
        }
    }

    /**
     * A later page came back empty: the list is at its end.
     */
    protected void onNoMoreData() {
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
        }
    }

    /**
     * True while rows are already shown.
     */
    protected boolean hasCachedData() {
        return dataList != null && !dataList.isEmpty();
    }

    /**
     * Shows the rows already loaded in place of a state view.
     */
    protected void showCachedContent() {
        finishLoading();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
