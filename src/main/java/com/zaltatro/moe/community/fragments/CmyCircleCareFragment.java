/*
 * Shows a paged, vertical list of users for one block, fetched through UserListLogic and drawn by
 * CmyCircleCareAdapter. newInstance stores the block id in the arguments, initData reads it back,
 * and requestPageData uses it to ask the logic for the next page, or shows the empty view when
 * there is no id. Follow-state events received on the main thread update the matching user in
 * place and redraw the list.
 */
package com.zaltatro.moe.community.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.CmyCircleCareAdapter;
import com.zaltatro.moe.community.event.FollowEvent;
import com.zaltatro.moe.community.logic.UserListLogic;
import com.zaltatro.moe.user.MoeUserEntity;

/**
 * ================================================
 * 文件描述:关注
 * <p>
 * ================================================
 */
public class CmyCircleCareFragment extends TDataListFragment<JsonListLoader, MoeUserEntity, RecyclerView.Adapter> {


    /**
     * Read from the "block_id" argument; when it is null or empty, requestPageData shows the empty
     * view instead of fetching.
     */
    private String blockId;

    @Override
    protected BaseLogic createLogic() {
        return createCareLogic();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected JsonListLoader newLogic() {
        return createCareLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCareAdapter();
    }


    /**
     * The id goes through the arguments Bundle, so initData reads it from there.
     */
    public static CmyCircleCareFragment newInstance(String blockId) {
        CmyCircleCareFragment fragment = new CmyCircleCareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("block_id", blockId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData(Bundle bdl) {
        super.initData(bdl);
        if (bdl != null) {
            blockId = bdl.getString("block_id");
        }
    }


    /**
     * Both createLogic and newLogic call this, so each call returns a new UserListLogic instance.
     */
    protected UserListLogic createCareLogic() {
        return new UserListLogic(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void requestPageData() {
        // The request sends pageIndex + 1, so a pageIndex of 0 asks for page 1 with pageSize
        // users.
        if (TextUtils.isEmpty(blockId)) {
            showEmptyView();
        } else {
            ((UserListLogic) logic).fetchUsers(blockId, pageIndex + 1, pageSize);
        }
    }


    protected CmyCircleCareAdapter createCareAdapter() {
        return new CmyCircleCareAdapter(this, dataList);
    }

    public void onEventMainThread(FollowEvent event) {
        if (event != null) {
            for (MoeUserEntity entity : dataList) {
                // Users are matched by id with TextUtils.equals, so two null ids also match; a
                // null event or no match leaves the list untouched.
                if (TextUtils.equals(entity.getUserId(), event.getUserId())) {
                    entity.setFocused(event.getFollowState());
                    ((CmyCircleCareAdapter) adapter).notifyDataSetChanged();
                    // Only the first matching user is updated and redrawn; later duplicates keep
                    // their old follow state.
                    break;
                }
            }
        }
    }
}
