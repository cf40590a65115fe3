/*
 * Shows paged user search results for one keyword. setKeyword resets paging and asks
 * UserSearchLoader for the first page, and later pages come through requestPageData. The adapter
 * receives the keyword on each data change, and onNoMoreData chooses between the empty view and a
 * no-more footer.
 */
package com.zaltatro.moe.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.search.adapter.SearchUserAdapter;
import com.zaltatro.moe.search.loader.UserSearchLoader;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

public class SearchResultFragment extends TDataListFragment {

    private String keyword;

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected int getRootLayoutId() {
        return getDefaultLayout();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
    /**
     * pageIndex counts loaded pages, so the request asks for pageIndex+1; right after setKeyword
     * that is page 1 with pageSize items.
     */
    @Override
    protected void requestPageData() {
        ((UserSearchLoader)listLoader).searchUsers(keyword,pageSize,pageIndex+1);
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected String getEmptyMessage() {
        return "木有搜索到对应用户哦";
    }
    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }
    protected UserSearchLoader createPresenter() {
       return new UserSearchLoader(getSourcePath(), this);
    }

    protected SearchUserAdapter createAdapter() {
        return new SearchUserAdapter(this,dataList);
    }

    @Override
    protected void onDataChanged() {
        ((SearchUserAdapter)adapter).setKeyword(keyword);
    }

    @Override
    protected void onNoMoreData() {
        // A totalCount of 0 means nothing was found, so the empty message shows; otherwise the
        // load-more footer, if present, switches to NO_MORE.
        if(totalCount == 0)
            showEmptyView();
        else if(listView.getLoadMoreView() != null)
            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
    }

    /**
     * Runs even for an unchanged keyword, so each call restarts the search from page 1.
     */
    public void setKeyword(String keyword){
        this.keyword = keyword;
        this.totalCount = 0;
        this.pageIndex = 0;
        if(dataList != null)dataList.clear();  // Prevent the data has not been refreshed
        if(adapter != null) adapter.notifyDataSetChanged();
        requestPageData();
    }
}
