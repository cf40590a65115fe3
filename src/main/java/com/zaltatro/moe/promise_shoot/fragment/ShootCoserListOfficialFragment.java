package com.zaltatro.moe.promise_shoot.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment2;
import com.zaltatro.moe.R;
import com.zaltatro.moe.promise_shoot.adapter.ShootCoserListSearchAdapter;
import com.zaltatro.moe.promise_shoot.request.CoserListPageRequest;

/**
 * Unfiltered official coser list paged through CoserListPageRequest. logic and the list loader are
 * separate instances because each override calls createPresenter. Rows use the search adapter.
 */
public class ShootCoserListOfficialFragment extends TDataListFragment2 {
    @Override
    protected BaseLogic onCreateLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader onCreateListLoader() {
        return createPresenter();
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter() {
        return createAdapter();
    }

    public static ShootCoserListOfficialFragment newInstance() {
        return new ShootCoserListOfficialFragment();
    }

    protected CoserListPageRequest createPresenter() {
        return new CoserListPageRequest(tag, this);
    }

    @Override
    protected void findViews(View findView) {
        super.findViews(findView);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected boolean needLazyLoad() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Pages are 1-based, so currentPage 0 requests page 1.
     */
    @Override
    protected void loadData() {
        ((CoserListPageRequest) logic).requestByPage(currentPage + 1, pageSize);
    }

    protected ShootCoserListSearchAdapter createAdapter() {
        return new ShootCoserListSearchAdapter(this, dataList);
    }
}
