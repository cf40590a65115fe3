/*
 * Shows the current user's "like" messages in a vertical list loaded by a NewsLikeLogic, paging by
 * the id of the last item loaded. A refresh resets that cursor to 0, requestPageData asks for 20
 * items after the cursor, and onDataChanged moves the cursor to the m_id of the last entry in
 * dataList. Load-more is disabled for this list.
 */
package com.zaltatro.moe.news.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.news.adapter.PraiseAdapter;
import com.zaltatro.moe.news.entity.DotEvent;
import com.zaltatro.moe.news.entity.NewsLikeEntity;
import com.zaltatro.moe.news.logic.NewsLikeLogic;
import com.zaltatro.moe.user.MoeUserDao;

import de.greenrobot.event.EventBus;

public class PraiseFragment extends BaseMessageFragment {
    /**
     * Paging cursor sent as the "after" id in requestPageData; 0 means start from the newest page.
     */
    int lastItemId = 0;


    @Override
    protected JsonListLoader newLogic() {
        return createLogic();
    }


    /**
     * The tab index is stored under "key_tab_index" in the arguments, so it survives fragment
     * recreation by the system.
     */
    public static PraiseFragment newInstance(int tabIndex) {
        PraiseFragment fragment = new PraiseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_tab_index", tabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }

    protected NewsLikeLogic createLogic() {
        return new NewsLikeLogic(tag, this);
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
        // The cursor must be cleared before the base refresh runs, or the refresh would request
        // the page after the old last item instead of the first page.
        lastItemId = 0;
        super.onRefresh();
    }

    @Override
    protected void requestPageData() {
        ((NewsLikeLogic) logic).requestNewsLikes(MoeUserDao.getUserID(), "like", lastItemId,20);
    }

    @Override
    public void onLogicCallback(UIGeter entity, int logicId) {
        super.onLogicCallback(entity, logicId);
        switch (logicId) {
            // For callback id 32500 a DotEvent built from this fragment's tabIndex with 0 and 1 is
            // posted on the default EventBus after the base class has handled the result.
            case 32500:
                EventBus.getDefault().post(new DotEvent(tabIndex, 0, 1));
                break;
        }
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Reads the id from the last element, so after a page ending in an item with m_id 905 the
        // next request passes 905.
        lastItemId = ((NewsLikeEntity) dataList.get(dataList.size() - 1)).getM_id();
    }

    protected PraiseAdapter createAdapter() {
        return new PraiseAdapter(getActivity(), dataList, tag);
    }

    @Override
    public void loadIfEmpty() {
        // A null list requests data without checking isAdded; an empty list requests only while
        // the fragment is attached.
        if (dataList == null || (dataList.size() == 0 && isAdded())) {
            requestPageData();
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
    }
}
