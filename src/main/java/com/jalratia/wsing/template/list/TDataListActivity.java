package com.jalratia.wsing.template.list;

import android.support.v7.widget.RecyclerView;

import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.ArrayList;

/**
 * Paged list activity. SingBaseTDataListActivity holds the parts (newLogic, getDataAdapter,
 * getDataLayoutManager, requestPageData, getEmptyMessage) and the empty, error and no-network
 * states; this adds the switches for pull-to-refresh and load-more.
 */
public abstract class TDataListActivity<L extends JsonListLoader, D, A extends RecyclerView.Adapter>
        extends SingBaseTDataListActivity<L, D, A> {

    @Override
    public void onRefresh() {
        if (!isRefreshEnabled()) {
            stopRefresh();
            return;
        }
        super.onRefresh();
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
            setHaveNextPageData(false);
        }
        super.updateLoadMoreState(list);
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
}
