/*
 * Shows a plain paged coser list in the standard data-list layout, with no filters. Each page
 * request goes through CoserListPageRequest.requestByFilter with only the page number and page
 * size, and ShootPhotoListSearchAdapter builds the rows. Both logic hooks create that request
 * type, which requestPageData relies on when it casts listLoader.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.promise_shoot.adapter.ShootPhotoListSearchAdapter;
import com.zaltatro.moe.promise_shoot.request.CoserListPageRequest;

public class ShootPhotoListOfficialFragment extends TDataListFragment {

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static ShootPhotoListOfficialFragment newInstance() {
        ShootPhotoListOfficialFragment fragment = new ShootPhotoListOfficialFragment();

        return fragment;
    }

    /**
     * Builds a new request each call, bound to this fragment's tag and with this fragment passed
     * as the second argument.
     */
    protected CoserListPageRequest createPresenter() {
        return new CoserListPageRequest(tag, this);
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
     * Page numbers are one-based: pageIndex 0 asks for page 1.
     */
    @Override
    protected void requestPageData() {
        ((CoserListPageRequest) listLoader)
                .requestByFilter(pageIndex + 1, pageSize);
    }

    protected ShootPhotoListSearchAdapter createAdapter() {
        return new ShootPhotoListSearchAdapter(this, dataList);
    }

}
