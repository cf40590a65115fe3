/*
 * A list fragment with a vertical single-column layout, no pull-to-refresh and an empty page
 * request, whose logic object is a SubjectSearchLoader bound to this fragment.
 */
package com.zaltatro.moe.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.search.adapter.SearchHistoryAdapter;
import com.zaltatro.moe.search.loader.SubjectSearchLoader;

public class QuickSearchFragment extends TDataListFragment {

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }

    /**
     * Builds a new loader on every call, so createLogic and newLogic each receive their own
     * SubjectSearchLoader instead of sharing one.
     */
    protected SubjectSearchLoader createPresenter() {
       return new SubjectSearchLoader(getSourcePath(), this);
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
     * Left empty, so paging this list never reaches the loader.
     */
    @Override
    protected void requestPageData() {
       
    }

    protected SearchHistoryAdapter createAdapter() {
        return null;
    }
}
