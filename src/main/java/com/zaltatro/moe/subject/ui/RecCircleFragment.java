/*
 * Shows recommended parts in a single vertical column, loading them through a PartListLoader and
 * drawing them with a CommunityPartAdapter. requestPageData asks the loader for the parts with no
 * page index or size, and load-more is disabled. initData resets the has-loaded flag to false once
 * the superclass has set up its data.
 */
package com.zaltatro.moe.subject.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.CommunityPartAdapter;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.subject.loader.PartListLoader;

public class RecCircleFragment extends TDataListFragmentLazyLoading {
    @Override
    protected BaseLogic createLogic() {
        return createCircleLogic();
    }

    /**
     * createLogic and newLogic each build a new PartListLoader, so they return distinct
     * instances.
     */
    @Override
    protected JsonListLoader newLogic() {
        return createCircleLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPartAdapter();
    }

    public static RecCircleFragment newInstance() {
        return new RecCircleFragment();
    }

    protected PartListLoader createCircleLogic() {
        // Built with the fragment's tag and this fragment. requestPageData casts logic to
        // PartListLoader, so the two types must match.
        return new PartListLoader(tag, this);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // Runs after super.initData, so this false value replaces whatever the superclass set.
        setHasLoadedData(false);
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_search_plate;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void requestPageData() {
        //获取圈子数据
        ((PartListLoader) logic).loadParts();
    }

    @Override
    protected String getEmptyMessage() {
        return "目前没有圈子哦~";
    }

    protected CommunityPartAdapter createPartAdapter() {
        // The adapter receives this fragment and the fragment's dataList.
        return new CommunityPartAdapter(this, dataList);
    }

    /**
     * Returns at once for any holder whose position is not 2.
     */
    public void onEventMainThread(InfoDetailHolder holder) {
        if (holder.position != 2) {
            return;
        }
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
            }
        }
    }
}
