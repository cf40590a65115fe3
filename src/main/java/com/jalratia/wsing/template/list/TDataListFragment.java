package com.jalratia.wsing.template.list;

import android.support.v7.widget.RecyclerView;

import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.ArrayList;

/**
 * Paged list fragment. BaseTDataListFragment holds the parts (newLogic, createAdapter,
 * createLayoutManager, getLayoutId2, requestData2) and the empty, error and no-network states;
 * this adds the switches for pull-to-refresh and load-more, the first load on creation, and the
 * hooks that the lazy-loading fragments use.
 */
public abstract class TDataListFragment<L extends JsonListLoader, D, A extends RecyclerView.Adapter>
        extends BaseTDataListFragment<L, D, A> {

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
     * Whether the first page is requested as soon as the fragment is ready.
     */
    protected boolean loadOnCreate() {
        return false;
    }

    @Override
    protected void onReady() {
        super.onReady();
        if (loadOnCreate()) {
            onRefresh();
        }
    }

    @Override
    protected void handleEmpty() {
        if (totalCount == 0) {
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
