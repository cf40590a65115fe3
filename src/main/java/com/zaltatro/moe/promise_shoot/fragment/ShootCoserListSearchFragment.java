package com.zaltatro.moe.promise_shoot.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.moe.R;
import com.zaltatro.moe.promise_shoot.adapter.ShootCoserListSearchAdapter;
import com.zaltatro.moe.promise_shoot.request.CoserHitsRequest;

/**
 * Keyword search over cosers. logic and the list loader are separate CoserHitsRequest instances
 * from createPresenter.
 */
public class ShootCoserListSearchFragment extends TDataListFragment {
    private String keyword = "";

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static ShootCoserListSearchFragment newInstance() {
        return new ShootCoserListSearchFragment();
    }

    /**
     * A different keyword resets paging, so the request is for page 1. TextUtils.equals treats two
     * nulls as equal. Repeating the same keyword requests pageIndex + 1, the next page of the
     * current results. If logic is still null, the keyword is only stored and loadData uses it
     * later.
     */
    public void setKeyword(String query) {
        if (!TextUtils.equals(query, keyword)) {
            pageIndex = totalCount = 0;
        }
        keyword = query;
        if (logic != null) {
            ((CoserHitsRequest) logic).requestHits(pageIndex + 1, pageSize, query);
        }
    }

    protected CoserHitsRequest createPresenter() {
        return new CoserHitsRequest(tag, this);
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
     * Uses the stored keyword, so a later reload or load-more repeats the last search.
     */
    @Override
    protected void requestPageData() {
        ((CoserHitsRequest) logic).requestHits(pageIndex + 1, pageSize, keyword);
    }

    protected ShootCoserListSearchAdapter createAdapter() {
        return new ShootCoserListSearchAdapter(this, dataList);
    }
}
