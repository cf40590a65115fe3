/*
 * Shows stored search keywords from SearchHistory together with hot subjects fetched through
 * SubjectSearchLoader. onReady reapplies cached subjects and asks the loader for fresh ones.
 * Callback code 2 stores and shows the returned subjects, and code 3 shows an empty subject list.
 * Both codes mark the fragment loaded and reload the keyword list through resetLoadViews. A
 * SearchEventMarker event refreshes the keywords as well.
 */
package com.zaltatro.moe.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.ItemCallback;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.search.adapter.SearchHistoryAdapter;
import com.zaltatro.moe.search.event.SearchEventMarker;
import com.zaltatro.moe.search.history.SearchHistory;
import com.zaltatro.moe.search.loader.SubjectSearchLoader;
import com.zaltatro.moe.subject.entity.SubjectEntity;

import java.util.ArrayList;

public class SearchHistoryFragment extends TDataListFragment implements ItemCallback {

    public static SearchHistoryFragment newInstance() {
        return new SearchHistoryFragment();
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    protected SubjectSearchLoader createPresenter() {
       return new SubjectSearchLoader(getSourcePath(), this);
    }

    /**
     * Last subject list from a code-2 callback; kept so onReady can refill the adapter before the
     * loader answers, and code 3 leaves it untouched.
     */
    private ArrayList<SubjectEntity> cachedSubjects = new ArrayList<>();
    /**
     * Set by either loader callback; showEmptyView does nothing until then.
     */
    private boolean loaded = false;

    @Override
    protected int getRootLayoutId() {
        return getDefaultLayout();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    private void resetLoadViews() {
        // Callbacks can arrive after the fragment is detached, when listView and adapter must not
        // be touched.
        if (!isAdded()) return;
        listView.setRefreshView(null);
        listView.setLoadMoreView(null);
        loadHistory();
    }

    private void loadHistory() {
        ArrayList<String> history = SearchHistory.getInstance().getLogs();
        ((SearchHistoryAdapter) adapter).setData(history);
        ((SearchHistoryAdapter) adapter).notifyDataSetChanged();
        // The empty view appears only when both the keyword log and the cached subjects are empty.
        // For example, with no logs, a code-3 callback still finishes loading if an earlier code 2
        // cached subjects.
        if (history.size() == 0 &&
                (cachedSubjects == null || cachedSubjects.size() == 0)) {
            showEmptyView();
        } else {
            finishLoading();
        }
    }

    @Override
    public void showEmptyView() {
        if(loaded) super.showEmptyView();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestPageData() {
       
    }
    @Override
    protected void onReady() {
        // Cached subjects go in first so the list is not blank while loadSubjects runs.
        if(adapter != null && cachedSubjects != null && cachedSubjects.size()>0){
            ((SearchHistoryAdapter) adapter).setHotSubjects(cachedSubjects);
        }
        ((SubjectSearchLoader) listLoader).loadSubjects();
    }

    protected SearchHistoryAdapter createAdapter() {
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(this,this, dataList);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected String getEmptyMessage() {
        return "";
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestCode) {
        // Base handling runs before the request codes below.
        super.onLogicCallback(uiGeter,requestCode);
        switch (requestCode) {
            case 3:
                loaded = true;
                resetLoadViews();
                if(adapter != null)
                    ((SearchHistoryAdapter) adapter).setHotSubjects(new ArrayList<SubjectEntity>());
                break;
            case 2:
                loaded = true;
                // Unchecked cast of the loader's return object to a subject list.
                cachedSubjects = (ArrayList<SubjectEntity>) uiGeter.getReturnObject();
                if(adapter != null)
                    ((SearchHistoryAdapter) adapter).setHotSubjects(cachedSubjects);
                resetLoadViews();
                break;
        }
    }

    @Override
    public void itemCallBack(TempletItemState templetItemState) {

    }

    public void onEventMainThread(SearchEventMarker event) {
        // Replaces dataList with the current logs so keywords added since the last load appear.
        dataList = SearchHistory.getInstance().getLogs();
        ((SearchHistoryAdapter) adapter).setData(dataList);
        ((SearchHistoryAdapter) adapter).notifyDataSetChanged();
    }
}
