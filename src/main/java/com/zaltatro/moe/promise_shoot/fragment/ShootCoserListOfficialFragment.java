/*
 * Shows a paged coser list on the same list template, with CoserListPageRequest fetching pages and
 * ShootCoserListSearchAdapter drawing the rows. Paging state comes from the base class, and
 * requestPageData turns its 0-based pageIndex into the 1-based page the request takes.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.moe.R;
import com.zaltatro.moe.promise_shoot.adapter.ShootCoserListSearchAdapter;
import com.zaltatro.moe.promise_shoot.request.CoserListPageRequest;

public class ShootCoserListOfficialFragment extends TDataListFragment {
    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static ShootCoserListOfficialFragment newInstance() {
        return new ShootCoserListOfficialFragment();
    }

    /**
     * Each call builds a new request bound to this fragment's tag and to this fragment, so
     * createLogic and newLogic return separate instances.
     */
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
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Pages are 1-based, so pageIndex 0 requests page 1.
     */
    @Override
    protected void requestPageData() {
        ((CoserListPageRequest) logic).requestByPage(pageIndex + 1, pageSize);
    }

    /**
     * Rows are drawn with the search screen's adapter, which shares the base class's dataList.
     */
    protected ShootCoserListSearchAdapter createAdapter() {
        return new ShootCoserListSearchAdapter(this, dataList);
    }
}
