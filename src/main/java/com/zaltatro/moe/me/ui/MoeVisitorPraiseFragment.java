/*
 * Paged list of the posts a user has praised, built on TDataListFragment. newInstance packs the
 * user into the arguments, initData derives the user id, requestPageData asks VisitorPraiseLogic
 * for each page, and MoeVisitorPraiseAdapter renders the rows. A PostWithIndex event with index 7
 * swaps the matching post in the loaded rows and redraws the list. Pull-to-refresh is turned off.
 */
package com.zaltatro.moe.me.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.me.adapter.MoeVisitorPraiseAdapter;
import com.zaltatro.moe.me.entity.MoeVisitorPraiseEntity;
import com.zaltatro.moe.me.logic.VisitorPraiseLogic;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;

import java.util.List;

public class MoeVisitorPraiseFragment extends TDataListFragment {

    private MoeUserEntity userEntity;
    private String userId;


    @Override
    protected JsonListLoader newLogic() {
        return createLogic();
    }


    /**
     * The user travels as a parcelable under USER_KEY in the fragment arguments.
     */
    public static MoeVisitorPraiseFragment newInstance(MoeUserEntity moeUserEntity) {
        MoeVisitorPraiseFragment fragmemt = new MoeVisitorPraiseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AppConstants.USER_KEY, moeUserEntity);
        fragmemt.setArguments(bundle);
        return fragmemt;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // userEntity and userId are filled only from the saved state bundle. If that bundle is
        // null or has no user, userId stays empty, a toast is shown, and the fragment carries on.
        if (savedInstanceState != null) {
            userEntity = savedInstanceState.getParcelable(AppConstants.USER_KEY);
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

    protected VisitorPraiseLogic createLogic() {
        return new VisitorPraiseLogic(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Gives the empty-state view the list-style no-data icon.
        emptyTipsHelper.setNoDataIconRes(R.drawable.moe_no_data_normal_list_icon);
    }

    @Override
    protected void addListeners() {
        // The visitor is passed to the adapter after the base class has wired its listeners.
        super.addListeners();
        ((MoeVisitorPraiseAdapter) adapter).setVisitor(userEntity);
    }

    @Override
    protected void requestPageData() {
        ((VisitorPraiseLogic) logic).loadVisitorPraises(userId, pageIndex + 1, pageSize);
    }

    protected MoeVisitorPraiseAdapter createAdapter() {
        return new MoeVisitorPraiseAdapter(this, dataList);
    }

    @Override
    protected String getEmptyMessage() {
        // isSelf on the shown user's id chooses between the message for the user's own list and
        // the one for someone else's.
        if (MoeVisitorFragment.isSelf(userEntity.getUserId())) {
            return "O(∩_∩)O空空如也~\n快去给心仪的贴子应援吧~";
        } else {
            return "(o^^o)空空如也！";
        }
    }


    public void onEventMainThread(PostWithIndex event) {
        // Only events with index 7 are handled, and all others are ignored.
        if (event.getIndex() == 7) {
            replacePost(dataList, event.getPost());
            ((MoeVisitorPraiseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void replacePost(List<MoeVisitorPraiseEntity> entityList, Post post) {
        // Finds the first row whose post id equals the incoming post's old_post_id and replaces
        // that row's post in place. Null or empty input, or no match, leaves the list unchanged.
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


    @Override
    public void onDestroy() {
        // The adapter's bus registration is released before the base teardown runs.
        if (null != adapter) ((MoeVisitorPraiseAdapter) adapter).unregisterBus();
        super.onDestroy();
    }
}
