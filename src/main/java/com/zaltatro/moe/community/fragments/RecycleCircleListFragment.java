/*
 * Shows a post list in a single-column RecyclerView, loading 20 items per page through
 * PostListLogic2.loadPostsByTopic, with load-more turned off. After each logic callback it stops
 * the host RecycleCircleActivity's refresh and fills the adapter's info list when that list is
 * still empty. The list is kept in sync through event-bus handlers that remove a deleted post or
 * reinsert a post, with the whole adapter refreshed each time.
 */
package com.zaltatro.moe.community.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.CommunityInfoListAdapter;
import com.zaltatro.moe.community.entity.CmyInfoHotEntity;
import com.zaltatro.moe.community.entity.DeletePostEvent;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.logic.PostListLogic2;
import com.zaltatro.moe.community.ui.RecycleCircleActivity;
import com.zaltatro.moe.widget.zoom.ZoomLayout;

import java.util.List;

public class RecycleCircleListFragment extends TDataListFragmentLazyLoading implements ZoomLayout.ZoomCallback {

    private int tabType = 0;

    private int blockId = 0;

    private int topicId = 0;

    private List<CmyInfoHotEntity> hotList;


    @Override
    protected JsonListLoader newLogic() {
        return createLogic();
    }


    /**
     * The arguments bundle is empty, so initData reads 0 for tab type, block id and topic id.
     */
    public static RecycleCircleListFragment newInstance() {
        RecycleCircleListFragment fragment = new RecycleCircleListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // Missing keys give 0, which leaves the defaults unchanged.
        if (bundle != null) {
            tabType = bundle.getInt("CommunityTabType");
            blockId = bundle.getInt("CommunityBlockId");
            topicId = bundle.getInt("CommunityTopicId");
        }
        // Set after super.initData so this page size takes effect over anything the base class
        // set.
        pageSize = 20;
    }

    protected PostListLogic2 createLogic() {
        return new PostListLogic2(tag, this);
    }

    @Override
    protected void onReady() {
        super.onReady();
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
        // A blockId of 0 is treated as "arguments not read yet", so initData runs again. With the
        // empty bundle from newInstance, blockId stays 0 and this re-read, including the pageSize
        // reset, happens on every request.
        if (blockId == 0&&getArguments() != null) {
            initData(getArguments());
        }
        ((PostListLogic2) logic).loadPostsByTopic(pageIndex + 1, pageSize);
    }

    @Override
    protected String getEmptyMessage() {
        return "木有数据";
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_community_works_record;
    }


    protected CommunityInfoListAdapter createAdapter() {
        if (tabType == 1  || tabType == 2 ) {
            return new CommunityInfoListAdapter(this, dataList);
        }
        return new CommunityInfoListAdapter(this, dataList);
    }

    @Override
    public String getOtherName() {
        return "";
    }


    @Override
    public View getScrollableView() {
        if (listView == null) {
            return null;
        }
        return listView.getRecyclerView();
    }

    @Override
    public void onLogicCallback(UIGeter geterInstance, int request) {
        super.onLogicCallback(geterInstance, request);
        // The host must be a RecycleCircleActivity, otherwise this cast fails.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            ((RecycleCircleActivity) getActivity()).stopRefresh();
        }
        // The info list is filled only when posts have loaded and the adapter's info list is still
        // empty, so later callbacks do not replace it.
        if (adapter != null && dataList != null && dataList.size() > 0 && ((CommunityInfoListAdapter) adapter).getInfoList().size() == 0) {
            ((CommunityInfoListAdapter) adapter).setInfoList(hotList);
        }
    }

    /**
     * Resetting pageIndex and totalCount makes the next request ask for page 1 again, and its
     * result replace the list.
     */
    public void refreshFromStart() {
        // Resetting pageIndex to 0 makes requestPageData ask for page 1 again.
        pageIndex = 0;
        totalCount = 0;
        requestPageData();
    }

    public void onEventMainThread(DeletePostEvent deletePostEvent) {
        if (dataList == null) {
            return;
        }
        // Removal depends on the post object in the event matching one in dataList by equals, and
        // the whole adapter is then refreshed.
        dataList.remove(deletePostEvent.getPost());
        ((CommunityInfoListAdapter) adapter).notifyDataSetChanged();
    }

    public void onEventMainThread(PostWithIndex event) {

        // Only events with index 7 are handled; all others are ignored.
        if (event.getIndex() == 7) {

                // The post is reinserted into dataList using this fragment's blockId.
                PostWithIndex.reinsertPost(dataList, event.getPost(), blockId);
                ((CommunityInfoListAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CommunityInfoListAdapter) adapter).unregisterEvents();
    }
}
