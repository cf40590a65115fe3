package com.zaltatro.moe.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragment2;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.search.adapter.SearchHistoryAdapter;
import com.zaltatro.moe.search.loader.SubjectSearchLoader;

public class QuickSearchFragment extends TDataListFragment2 {

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader getListLoader() {
        return createPresenter();
    }
    @Override
    protected RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    protected SubjectSearchLoader createPresenter() {
       return new SubjectSearchLoader(getSourcePath(), this);
    }

    @Override
    protected int getListLayoutId() {
        return getItemLayoutId();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
    @Override
    protected void loadData() {
       
    }

    protected SearchHistoryAdapter createAdapter() {
        return null;
    }
}
