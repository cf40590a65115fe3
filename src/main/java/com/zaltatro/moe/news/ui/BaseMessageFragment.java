/*
 * Base for message-list fragments: it takes the tab index from the creation bundle. When the list
 * turns out empty, it stops refreshing, marks the load-more footer as having no more rows and
 * sends the empty message to any state listener.
 */
package com.zaltatro.moe.news.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

public abstract class BaseMessageFragment<L extends JsonListLoader, D, A extends RecyclerView.Adapter> extends TDataListFragment<L, D, A> {
    protected static final String KEY_TAB_INDEX = "key_tab_index";

    protected int tabIndex = 0;

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        if (bundle != null) {
            // A bundle without the key gives -1, and the check below throws. With no bundle at all
            // the field keeps 0 and passes.
            tabIndex = bundle.getInt(KEY_TAB_INDEX, -1);
        }
        if (tabIndex == -1) {
            throw new RuntimeException("tabIndex不能为-1");
        }
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        stopRefresh();
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
        }
        if (stateListener != null) {
            stateListener.onStateChanged(getEmptyMessage(), true);
        }
    }


    public abstract void loadIfEmpty();

    public abstract void scrollToTopAndRefresh();
}
