/*
 * Shows one lazily loaded, paged list for a single dating type, fetched by PromiseListRequest.
 * newInstance stores the type under "dating_type", initData reads it back with 0 as the default,
 * and requestPageData sends it with every page request. A PromiseTypeEvent refreshes the list only
 * when its type matches, so instances made for other types ignore it.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading2;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.promise_shoot.adapter.ShootPromiseListAdapter2;
import com.zaltatro.moe.promise_shoot.request.PromiseListRequest;
import com.zaltatro.moe.promise_shoot.view.PromiseTypeEvent;

/**
 * 摄影接单界面 约拍列表界面
 *
 */
public class ShootPromiseFragment extends TDataListFragmentLazyLoading2 {

    private View divider;
    /**
     * Stays 0 until initData reads the argument, so any page requested before that uses type 0.
     */
    private int datingType = 0;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    /**
     * Both hooks must return a PromiseListRequest, because requestPageData casts listLoader to it.
     */
    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static ShootPromiseFragment newInstance(int datingType) {
        ShootPromiseFragment fragment = new ShootPromiseFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("dating_type", datingType);
        fragment.setArguments(arguments);

        return fragment;
    }

    protected PromiseListRequest createPresenter() {
        return new PromiseListRequest(tag, this);
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_shoot_promise;
    }

    @Override
    protected void bindViews(View inflated) {
        super.bindViews(inflated);
        divider = inflated.findViewById(R.id.shoot_promise_divider);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Runs after the base listeners are set and only clears the divider's background, leaving
        // the view itself in the layout.
        divider.setBackground(null);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void initData(final Bundle args) {
        super.initData(args);

        // With no arguments bundle, datingType keeps its current value.
        if (args != null) {
            int localDatingType = args.getInt("dating_type", 0);
            datingType = localDatingType;
        }
    }

    /**
     * Page numbers are one-based: pageIndex 0 asks for page 1 of the stored dating type.
     */
    @Override
    protected void requestPageData() {
        ((PromiseListRequest) listLoader)
                .requestPromises(datingType, pageIndex + 1, pageSize);
    }

    protected ShootPromiseListAdapter2 createAdapter() {
        return new ShootPromiseListAdapter2(this, dataList);
    }

    /**
     * For example, an event with type 1 refreshes only the instance created by newInstance(1).
     */
    public void onEventMainThread(PromiseTypeEvent event) {
        if (datingType == event.getDatingType()) {
            onRefresh();
        }
    }

}
