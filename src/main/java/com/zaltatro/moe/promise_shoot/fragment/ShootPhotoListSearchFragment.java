/*
 * Runs a keyword search over cosers and shows the results as a paged list. search stores the
 * keyword and requests the first page itself, while later pages come from requestPageData with the
 * same stored keyword; both go through CoserSearchRequest. The keyword starts empty, so a page
 * requested before any search sends an empty keyword.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.promise_shoot.adapter.ShootCoserListSearchAdapter;
import com.zaltatro.moe.promise_shoot.request.CoserSearchRequest;

/**
 * 摄影接单--合作搜索界面
 *
 */
public class ShootPhotoListSearchFragment extends TDataListFragment {

    /**
     * Shared by search and requestPageData, so paging continues with the keyword of the last
     * search call.
     */
    private String keyword = "";

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    /**
     * Both hooks must return a CoserSearchRequest, because search and requestPageData cast
     * listLoader to that type.
     */
    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static ShootPhotoListSearchFragment newInstance() {
        ShootPhotoListSearchFragment fragment = new ShootPhotoListSearchFragment();

        return fragment;
    }

    /**
     * Stores the keyword, resets paging so the first page replaces the old results, and requests
     * right away at pageIndex + 1. Before the loader exists, only the keyword is stored, and the
     * next loadData uses it.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        pageIndex = totalCount = 0;
        if (listLoader != null) {
            ((CoserSearchRequest) listLoader).requestSearch(pageIndex + 1, pageSize, this.keyword);
        }
    }

    /**
     * Builds a new request each call, bound to this fragment's tag and with this fragment passed
     * as the second argument.
     */
    protected CoserSearchRequest createPresenter() {
        return new CoserSearchRequest(tag, this);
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
    protected void bindViews(View inflated) {
        super.bindViews(inflated);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Uses the stored keyword, so after search("x") every further page still asks for "x".
     */
    @Override
    protected void requestPageData() {
        ((CoserSearchRequest) listLoader)
                .requestSearch(pageIndex + 1, pageSize, keyword);
    }

    protected ShootCoserListSearchAdapter createAdapter() {
        return new ShootCoserListSearchAdapter(this, dataList);
    }

}
