/*
 * Paged list of a user's replies, loaded through VisitorReplyLogic and rendered by
 * MoeVisitorReplyAdapter. The user and an independent flag come from the arguments. When the flag
 * is false, the empty-state tips are aligned to the top. A PostWithIndex event with index 7 swaps
 * an edited post into the loaded rows and redraws them. getScrollableView hands the RecyclerView
 * to a surrounding zoom layout, and reloadData lets a container trigger a refresh.
 */
package com.zaltatro.moe.me.ui;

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
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.me.adapter.MoeVisitorReplyAdapter;
import com.zaltatro.moe.me.entity.MoeVisitorReplyEntity;
import com.zaltatro.moe.me.logic.VisitorReplyLogic;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.zoom.ZoomLayout;

import java.util.List;

/**
 * Same paged list pattern as the praise list. As a ZoomCallback it also exposes its RecyclerView,
 * and as a ListContainer a refresh entry point.
 */
public class MoeVisitorReplyFragment extends TDataListFragment implements ListContainer, ZoomLayout.ZoomCallback {

    private MoeUserEntity userEntity;
    private String userId;
    /**
     * When false, addListeners aligns the empty-state tips to the top.
     */
    private boolean independent;


    @Override
    protected JsonListLoader newLogic() {
        return createLogic();
    }


    /**
     * Stores both the user and the flag in the arguments, the flag under the literal key
     * KEY_INDEPENDENT.
     */
    public static MoeVisitorReplyFragment newInstance(MoeUserEntity moeUserEntity, boolean independent) {
        MoeVisitorReplyFragment fragmemt = new MoeVisitorReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AppConstants.USER_KEY, moeUserEntity);
        bundle.putBoolean("KEY_INDEPENDENT", independent);
        fragmemt.setArguments(bundle);
        return fragmemt;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Both values are restored only from a saved state bundle. Without one, independent stays
        // false, userId stays null, and a toast is shown.
        if (savedInstanceState != null) {
            userEntity = savedInstanceState.getParcelable(AppConstants.USER_KEY);
            independent = savedInstanceState.getBoolean("KEY_INDEPENDENT", false);
            if (null != userEntity) userId = userEntity.getUserId();
        }
        if (TextUtils.isEmpty(userId)) showToast("数据有误!");
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    protected VisitorReplyLogic createLogic() {
        return new VisitorReplyLogic(tag, this);
    }

    @Override protected void bindViews(View view) {
        super.bindViews(view);
        // Uses the comment-style no-data icon, unlike the praise list's icon.
        emptyTipsHelper.setNoDataIconRes(R.drawable.moe_no_data_comment_list_icon);
    }

    @Override
    public void onLogicCallback(UIGeter geter, int requestId) {
        // Passes every result straight to the base list handling.
        super.onLogicCallback(geter, requestId);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void requestPageData() {
        ((VisitorReplyLogic) logic).loadVisitorReplies(userId, pageIndex + 1, pageSize);
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's bus registration before the base teardown.
        if (null != adapter) ((MoeVisitorReplyAdapter) adapter).unregisterBus();
        super.onDestroy();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The visitor reaches the adapter only when a user was restored.
        if (null != userEntity) ((MoeVisitorReplyAdapter) adapter).setVisitor(userEntity);
        // Lists that are not independent move the empty tips to the top instead of the default
        // placement.
        if (!independent) if (null != emptyTipsHelper) emptyTipsHelper.alignTipsTop();
    }

    @Override
    protected String getEmptyMessage() {
        // isSelf decides whether the own-list prompt or the neutral message is shown.
        if (MoeVisitorFragment.isSelf(userEntity.getUserId())) {
            return "(≧ω≦)空空如也~快去抢沙发吧！";
        } else {
            return "(o^^o)空空如也！";
        }
    }

    public void onEventMainThread(PostWithIndex event) {
        // Handles the same index-7 post update as the praise list, applied to the reply rows.
        if (event.getIndex() == 7) {
            replacePost(dataList, event.getPost());
            ((MoeVisitorReplyAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void replacePost(List<MoeVisitorReplyEntity> entityList, Post post) {
        // Replaces the post of the first row whose post id equals the incoming old_post_id. Null
        // or empty input, or no match, changes nothing.
        if (null == entityList || entityList.size() == 0 || null == post) {
            return;
        }
        for (int index = 0; index < entityList.size(); index++) {
            if (entityList.get(index).getPost().getPost_id() == post.getOld_post_id()) {
                entityList.get(index).setPost(post);
                break;
            }
        }
    }

    protected MoeVisitorReplyAdapter createAdapter() {
        return new MoeVisitorReplyAdapter(this, dataList);
    }

    @Override
    public View getScrollableView() {
        // Returns null until listView exists, so callers have to handle a missing view.
        if (listView != null) return listView.getRecyclerView();
        return null;
    }

    @Override
    public void reloadData() {
        // Goes through the base onRefresh, so a container can reload the list even though
        // pull-to-refresh is turned off.
        onRefresh();
    }
}
