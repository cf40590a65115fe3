/*
 * Runs topic searches for SubjectListActivity and lists the results with paging from
 * TDataListFragment. search stores the keyword, resets paging and requests data, and
 * requestPageData passes the keyword and a one-based page number to SubjectSearchLoader. On each
 * loader callback, the fragment first gives the adapter an entity named after the keyword. On
 * message 32500 it then checks for an exact match, and finally the base class adds the rows.
 * Tapping a row strips <em> tags from its name and returns it to the activity's caller.
 */
package com.zaltatro.moe.subject.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.subject.adapter.SubjectSearchResultAdapter;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.loader.SubjectSearchLoader;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.ArrayList;

public class SubjectSearchResultFragment extends TDataListFragment {

    /**
     * Used for paging requests, the keyword item and the exact-match check.
     */
    private String keyword = "";

    public boolean matchFound = false;

    @Override
    protected BaseLogic createLogic() {
        return createSearchLogic();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createSearchLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createResultAdapter();
    }

    public static SubjectSearchResultFragment newInstance() {
        return new SubjectSearchResultFragment();
    }


    /**
     * Resets paging so the next request starts at page 1. If the fragment is not yet added, only
     * the keyword is stored and no request is made here.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        totalCount = 0;
        pageIndex = 0;

        if (isAdded()) {
            requestPageData();

        }
    }

    protected SubjectSearchLoader createSearchLogic() {
        return new SubjectSearchLoader(tag, this);
    }


    @Override
    protected void onReady() {
        super.onReady();
        ((SubjectSearchResultAdapter) adapter).setClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                SubjectEntity subjectEntity = (SubjectEntity) v.getTag();
                // Search names carry <em> highlight tags, which are removed so the caller gets the
                // plain name; for example, <em>猫</em>咪 becomes 猫咪.
                subjectEntity.setName(subjectEntity.getName().replace("<em>", ""));
                subjectEntity.setName(subjectEntity.getName().replace("</em>", ""));

                Intent intent = new Intent();
                intent.putExtra(SubjectListActivity.CALLBACK_KEY, subjectEntity);
                getActivity().setResult(Activity.RESULT_OK, intent);

                getActivity().finish();
                DetailTracker.reportDetailVarClick("2");
            }
        });


    }

    private void insertKeywordItem() {
        if (adapter != null) {
            SubjectEntity subjectEntity = new SubjectEntity();
            // Builds an entity from the typed keyword so the adapter can offer it as an item of
            // its own.
            subjectEntity.setName(keyword);
            ((SubjectSearchResultAdapter) adapter).setSubject(subjectEntity);
        }

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * pageIndex counts the pages already loaded, so pageIndex + 1 asks for the next one; right
     * after search it is 0, and page 1 is requested.
     */
    @Override
    protected void requestPageData() {

        ((SubjectSearchLoader) listLoader).loadSearch(keyword, pageIndex + 1, pageSize);
    }

    protected SubjectSearchResultAdapter createResultAdapter() {
        return new SubjectSearchResultAdapter(this, dataList);
    }


    @Override
    public void onLogicCallback(UIGeter geter, int msgCmd) {
        // Runs for every message type, before the base class handles the data.
        insertKeywordItem();
        if (msgCmd == 32500) {
            checkExactMatch(geter);
        }

        super.onLogicCallback(geter, msgCmd);
    }

    /**
     * 检查搜索结果是否精确匹配
     */
    private void checkExactMatch(UIGeter geter) {
        ArrayList<SubjectEntity> list = (ArrayList<SubjectEntity>) geter.getReturnObject();
        for (SubjectEntity itme : list) {
            // For example, the keyword 猫 matches a result named <em>猫</em>, which hides the
            // adapter's no-data state; when no name is equal, that state is shown.
            if (TextUtils.equals(itme.getName().replaceAll("<em>", "").replaceAll("</em>", ""), keyword)) {

                ((SubjectSearchResultAdapter) adapter).setHideNoData(true);
                return;
            }
        }
        ((SubjectSearchResultAdapter) adapter).setHideNoData(false);
    }

    @Override
    protected void onNoMoreData() {
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);

        }

        // With no rows at all, the adapter is redrawn so it can show its keyword item and no-data
        // state.
        if (dataList.size() == 0) {
            ((SubjectSearchResultAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }
}
