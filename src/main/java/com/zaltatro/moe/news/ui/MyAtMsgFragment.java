/*
 * requestPageData asks NewsAtLogic for 20 mentions after lastItemId, and onDataChanged stores the
 * m_id of the list's last row as the next cursor. Refreshing resets the cursor to 0 first. When
 * logic id 32500 comes back, a DotEvent clears this tab's dot. Load-more is turned off for this
 * list.
 */
package com.zaltatro.moe.news.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.news.adapter.NewsAtAdapter;
import com.zaltatro.moe.news.entity.DotEvent;
import com.zaltatro.moe.news.entity.NewsAtEntity;
import com.zaltatro.moe.news.logic.NewsAtLogic;
import com.zaltatro.moe.user.MoeUserDao;

import de.greenrobot.event.EventBus;

/**
 * Lists the @ mentions of the user, paged by the last loaded message id like PraiseFragment.
 */
public class MyAtMsgFragment extends BaseMessageFragment {
    /**
     * Cursor for requestPageData: 0 asks from the start.
     */
    int lastItemId = 0;

    /**
     * The tab index goes into the arguments, which Android keeps when it recreates the fragment.
     */
    public static MyAtMsgFragment newInstance(int tabIndex) {
        MyAtMsgFragment fragment = new MyAtMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TAB_INDEX, tabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected JsonListLoader newLogic() {
        return new NewsAtLogic(tag, this);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void onRefresh() {
        // Cleared before super.onRefresh(), so a request made during it asks from the start
        // instead of after the old last row.
        lastItemId = 0;
        super.onRefresh();
    }

    /**
     * Asks for the "at" kind of message for the current user, 20 at a time, starting after
     * lastItemId.
     */
    @Override
    protected void requestPageData() {
        ((NewsAtLogic) logic).requestNews(MoeUserDao.getUserID(), "at", lastItemId, 20);
    }

    @Override
    public void onLogicCallback(UIGeter entity, int logicId) {
        super.onLogicCallback(entity, logicId);
        // Every callback goes to super first; only this id also posts the read event.
        if (logicId == 32500) {
            // The mentions were read: clear this tab's red dot.
            EventBus.getDefault().post(new DotEvent(tabIndex, 0, 1));
        }
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // For example, if the last loaded row has m_id 560, the next requestPageData call asks for
        // 20 rows after 560.
        lastItemId = ((NewsAtEntity) dataList.get(dataList.size() - 1)).getM_id();
    }

    protected NewsAtAdapter createAdapter() {
        return new NewsAtAdapter(getActivity(), dataList);
    }

    @Override
    public void loadIfEmpty() {
        // With a null list this still requests; with an empty list it requests only while the
        // fragment is added to its activity.
        if (dataList == null || (dataList.size() == 0 && isAdded())) {
            requestPageData();
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
    }
}
