/*
 * Shows paged post search results for a keyword through PostSearchLoader and a
 * CommunityPostAdapter. setKeyword ignores a repeat of the current keyword. Otherwise it resets
 * paging, clears the list and requests page 1. onNoMoreData chooses between the empty message and
 * a no-more footer, and onDestroy undoes the adapter's event registration.
 */
package com.zaltatro.moe.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.adapter.CommunityPostAdapter;
import com.zaltatro.moe.search.loader.PostSearchLoader;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

public class SearchSubjectFragment extends TDataListFragment {

    private String keyword;

    public static SearchSubjectFragment newInstance() {
        return new SearchSubjectFragment();
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    protected PostSearchLoader createPresenter() {
       return new PostSearchLoader(getSourcePath(), this);
    }

    private boolean loaded = false;

    @Override
    protected int getRootLayoutId() {
        return getDefaultLayout();
    }

    @Override
    protected void beginAction() {
        super.beginAction();

    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestCode) {
        super.onLogicCallback(uiGeter, requestCode);
       
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
    @Override
    protected void requestPageData() {
        // Without a loader the request is skipped, though the keyword stays stored; otherwise the
        // next page is pageIndex+1.
        if(listLoader != null)
            ((PostSearchLoader) listLoader).searchPosts(keyword,pageSize,pageIndex+1);
    }

    protected CommunityPostAdapter createAdapter() {
        CommunityPostAdapter adapter = new CommunityPostAdapter(this, dataList);
        // Source tag handed to the adapter for posts opened from this list.
        adapter.setFromPage("form_search_subject");
        return adapter;
    }

    @Override
    public void onDestroy() {
        // Events are unregistered before super.onDestroy, while the adapter is still reachable.
        if(adapter != null)
            ((CommunityPostAdapter)adapter).unregisterEvents();
        super.onDestroy();
    }

    @Override
    protected void onDataChanged() {
        // don't update adapter ;
    }

    @Override
    protected void onNoMoreData() {
        // A totalCount of zero shows the empty message; otherwise the footer, if any, is set to
        // NO_MORE.
        if(totalCount == 0)
            showEmptyView();
        else if(listView.getLoadMoreView() != null)
            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
    }

    @Override
    protected String getEmptyMessage() {
        return "木有搜索到对应贴子哦，快去发一条吧~";
    }

    @Override
    protected void onReady() {
        loaded = true;
    }

    public void setKeyword(String keyword){
        // TextUtils.equals treats two nulls as equal, so a null keyword before any search returns
        // here. An unchanged keyword keeps the current results instead of reloading.
        if(TextUtils.equals(keyword,this.keyword)) return;
        this.keyword = keyword;
        this.totalCount = 0;
        this.pageIndex = 0;
        if(dataList != null)dataList.clear();  // Prevent the data has not been refreshed
        if(adapter != null) adapter.notifyDataSetChanged();
        requestPageData();
    }
}
