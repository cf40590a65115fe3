/*
 * Shows a lazily loaded, page-by-page list of posts for one block, chosen by a tab type and, for
 * filtered lists, a topic id. newInstance stores the type, block and topic in the arguments, and
 * initData reads them and fixes the page size at 20. requestPageData sends these values to
 * PostListLogic2 and switches to the filter query when the tab type is 100. Each logic callback
 * tells the hosting CommunityInfoListActivity to stop refreshing. Events received on the main
 * thread delete, reinsert or prepend posts, and refreshList restarts paging from the first page.
 */
package com.zaltatro.moe.community.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.CommunityInfoListAdapter;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.entity.CmyInfoHotEntity;
import com.zaltatro.moe.community.entity.DeletePostEvent;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.logic.PostListLogic2;
import com.zaltatro.moe.community.ui.CommunityInfoListActivity;
import com.zaltatro.moe.widget.zoom.ZoomLayout;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoListFragment extends TDataListFragmentLazyLoading<JsonListLoader, Post, RecyclerView.Adapter> implements ZoomLayout.ZoomCallback {

    /**
     * Picks both the query and the name from getOtherName: 100 uses the block-and-topic filter,
     * and any other value uses the paged query by type.
     */
    private int tabType = 0;

    private int blockId = 0;

    private int topicId = 0;

    private List<CmyInfoHotEntity> hotEntities;

    @Override
    protected BaseLogic createLogic() {
        return createInfoListLogic();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_community_works_record;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected JsonListLoader newLogic() {
        return createInfoListLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createInfoListAdapter();
    }


    public static CommunityInfoListFragment newInstance(int type, int blockId) {
        return newInstance(type, blockId, 0);
    }

    /**
     * Tab types 0, 3, 1 and 100 each map to a fixed name; any other type falls through to the last
     * branch.
     */
    @Override
    public String getOtherName() {
        if(tabType==0){
            return "OHTER_NAME_001";
        }else if(tabType==3){
            return "OHTER_NAME_002";
        }else if(tabType==1){
            return "OHTER_NAME_003";
        }else if(tabType==100){
            return "OHTER_NAME_004";
        }else{
            return "";
        }
    }

    /**
     * 带话题ID创建
     *
     * @param type
     * @param blockId
     * @param topicId
     * @return
     */
    public static CommunityInfoListFragment newInstance(int type, int blockId, int topicId) {
        CommunityInfoListFragment fragment = new CommunityInfoListFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("CommunityTabType", type);
        bdl.putInt("CommunityBlockId", blockId);
        bdl.putInt("CommunityTopicId", topicId);
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    protected void initData(Bundle bdl) {
        super.initData(bdl);
        if (bdl != null) {
            tabType = bdl.getInt("CommunityTabType");
            blockId = bdl.getInt("CommunityBlockId");
            topicId = bdl.getInt("CommunityTopicId");
        }
        // Set after super.initData, so the page size is 20 whatever the base call left there.
        pageSize = 20;
    }


    protected PostListLogic2 createInfoListLogic() {
        return new PostListLogic2(tag, this);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void loadData() {
        super.loadData();
        listView.setCanOverTop(false);
        ((CommunityInfoListAdapter) adapter).setFromPage("form_plate_detail");
    }


    @Override
    protected void requestPageData() {
        // A blockId of 0 is treated as arguments not yet read; a block that really has id 0
        // re-reads the same values on every request.
        if (blockId == 0 && getArguments() != null) {
            initData(getArguments());
        }
        // Without a logic instance no request is sent and the list stays as it is.
        if (logic == null) return;
        // The page number sent is pageIndex + 1, so after refreshList resets pageIndex to 0 the
        // request asks for page 1 with 20 posts.
        if (tabType == 100) {
            ((PostListLogic2) logic).loadPostsByFilter(blockId, topicId, pageIndex + 1, pageSize);
        } else {
            ((PostListLogic2) logic).loadPostsByPage(tabType, blockId, pageIndex + 1, pageSize);
        }
    }

    protected CommunityInfoListAdapter createInfoListAdapter() {
        return new CommunityInfoListAdapter(this, dataList);
    }

    @Override
    public View getScrollableView() {
        return listView != null ? listView.getRecyclerView() : null;
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int i) {
        super.onLogicCallback(uiGeter, i);
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
        // isFinishing instead; both paths cast the host to CommunityInfoListActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                ((CommunityInfoListActivity) getActivity()).stopRefresh();
            }
        } else if (getActivity() != null && !getActivity().isFinishing()) {
            ((CommunityInfoListActivity) getActivity()).stopRefresh();
        }

        // Fills the adapter's info list only when posts have arrived and that list is still empty,
        // so later pages do not replace it.
        if (adapter != null && dataList != null && dataList.size() > 0) {
            if (((CommunityInfoListAdapter) adapter).getInfoList().size() == 0) {
                ((CommunityInfoListAdapter) adapter).setInfoList(hotEntities);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CommunityInfoListAdapter) adapter).unregisterEvents();
    }

    /**
     * Does nothing unless the fragment is attached; resetting pageIndex and totalCount makes the
     * request start again at page 1.
     */
    public void refreshList() {
        if (isAdded()) {
            pageIndex = 0;
            totalCount = 0;
            requestPageData();
        }
    }

    public void updateManageType(Post post) {
        for (Post item : dataList) {
            // Posts are matched by post_id, not by object identity, and only the first match takes
            // the new manage type.
            if (item.getPost_id() == post.getPost_id()) {
                item.setManage_type(post.getManage_type());
                ((CommunityInfoListAdapter) adapter).notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * List.remove matches with equals; if no entry equals the event's post the list is unchanged,
     * but it is still redrawn.
     */
    public void onEventMainThread(DeletePostEvent event) {
        if (this.dataList != null) {
            this.dataList.remove(event.getPost());
            ((CommunityInfoListAdapter) this.adapter).notifyDataSetChanged();
        }
    }

    public void onEventMainThread(PostWithIndex event) {
        int index = event.getIndex();
        // Index 7 hands the post to PostWithIndex.reinsertPost with this block id, and index 6
        // adds the post at the top; any other index is ignored.
        if (index == 7) {

            PostWithIndex.reinsertPost(this.dataList, event.getPost(), blockId);

            ((CommunityInfoListAdapter) this.adapter).notifyDataSetChanged();

        } else if (index == 6) {
            // Only tab types 0 and 1 take the new post at position 0; other tabs ignore index 6.
            if (tabType == 0 || tabType == 1) {
                if (dataList == null) dataList = new ArrayList<>();
                dataList.add(0, event.getPost());
                ((CommunityInfoListAdapter) adapter).notifyDataSetChanged();
                // Called after the insert and redraw, so the loading state ends once the new post
                // is showing.
                finishLoading();
            }
        }

    }

    @Override
    protected String getEmptyMessage() {
        return "";
    }
}
