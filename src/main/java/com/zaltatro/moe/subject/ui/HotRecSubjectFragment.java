/*
 * Sets up a single-column list backed by a SubjectSearchLoader and a SubjectSearchResultAdapter,
 * with load-more turned off. createLogic and newLogic both go through createSubjectLogic. The
 * adapter receives this fragment and dataList.
 */
package com.zaltatro.moe.subject.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.moe.R;
import com.zaltatro.moe.subject.adapter.SubjectSearchResultAdapter;
import com.zaltatro.moe.subject.loader.SubjectSearchLoader;

public class HotRecSubjectFragment extends TDataListFragment {


    /**
     * createLogic and newLogic each build a new SubjectSearchLoader, so the two calls return
     * different instances.
     */
    @Override
    protected BaseLogic createLogic() {
        return createSubjectLogic();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createSubjectLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSearchAdapter();
    }

    protected SubjectSearchLoader createSubjectLogic() {
        // Built with the fragment's tag and this fragment as the listener.
        return new SubjectSearchLoader(tag, this);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected SubjectSearchResultAdapter createSearchAdapter() {
        // HotRecSubjectFragment.this is the same object as plain this here, because the call is
        // not inside an inner class.
        return new SubjectSearchResultAdapter(HotRecSubjectFragment.this, dataList);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void requestPageData() {
        
    }


}
