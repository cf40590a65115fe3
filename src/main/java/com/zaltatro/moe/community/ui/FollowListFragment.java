/*
 * Shows, in a single page, the users a given user follows, built on the template list fragment.
 * newInstance stores the user id and a source string in the arguments, and initData reads them
 * back, finishing the host activity when the id is empty. requestPageData asks FollowListLogic for
 * the list by that id. loadData hands the source string to the SearchUserAdapter, and onDetach
 * unregisters that adapter from its event bus.
 */
package com.zaltatro.moe.community.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.SearchUserAdapter;
import com.zaltatro.moe.me.logic.FollowListLogic;

public class FollowListFragment extends TDataListFragment {

    private String userId;
    private String from;

    /**
     * createLogic and newLogic each build a new FollowListLogic bound to this fragment's tag.
     */
    @Override
    protected BaseLogic createLogic() {
        return createFollowLogic();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createFollowLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createFollowAdapter();
    }

    /**
     * The arguments use the keys ID and from, which initData reads back with empty-string
     * defaults.
     */
    public static FollowListFragment newInstance(String userId, String from) {
        FollowListFragment fragment = new FollowListFragment();
        Bundle args = new Bundle();
        args.putString("ID", userId);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    protected FollowListLogic createFollowLogic() {
        return new FollowListLogic(tag, this);
    }

    @Override
    protected void bindViews(View top) {
        super.bindViews(top);
    }

    @Override
    protected void initData(Bundle bundle) {
        // A missing key becomes an empty string, so an absent id fails the same check as an empty
        // one.
        userId = bundle.getString("ID", "");
        from = bundle.getString("from", "");
        if (TextUtils.isEmpty(userId)) {
            // The activity is finished before the toast, and showToast still runs afterwards.
            getActivity().finish();
            showToast("参数传递错误");
        }
    }

    @Override
    protected void onReady() {
        super.onReady();
    }

    @Override
    protected void loadData() {
        // The source is set on the adapter after the load starts. The cast holds because
        // createAdapter returns a SearchUserAdapter.
        super.loadData();
        ((SearchUserAdapter) adapter).setSource(from);
    }

    /**
     * 创建LayoutManager滚动逻辑
     *
     * @return LayoutManager
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The logic is given pageIndex + 1, so a pageIndex of 0 requests page 1, with the base class's
     * pageSize.
     */
    @Override
    protected void requestPageData() {
        ((FollowListLogic) logic).loadSearchResults(userId, pageIndex + 1, pageSize, "listfriends");
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }

    /**
     * 创建Adapter适配器
     */
    protected SearchUserAdapter createFollowAdapter() {
        return new SearchUserAdapter(getActivity(), dataList);
    }

    @Override
    protected String getEmptyMessage() {
        return "您还没有关注任何用户哦~~";
    }

    @Override
    public void onLogicCallback(UIGeter geter, int responseType) {
        super.onLogicCallback(geter, responseType);
    }

    /**
     * The cast relies on createFollowAdapter; unregistering happens before super.onDetach.
     */
    @Override
    public void onDetach() {
        ((SearchUserAdapter) adapter).unregisterEventBus();
        super.onDetach();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

}
