/*
 * Shows one lazily loaded hot-rank list for the entity it is given, and the rank type selects
 * which list HotRankLogic loads. newInstance packs the type and entity into the arguments, and
 * initData or requestPageData unpacks them. Each page request also asks a hosting
 * CommunityHotRankActyvity to refresh its user info. Callbacks mark the footer as having no more
 * items for code 32500. When the user is logged in and the entity's is_attend is 1, callbacks also
 * set the current user, score and rank in the adapter.
 */
package com.zaltatro.moe.community.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.CommunityHotRankAdapter;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.logic.HotRankLogic;
import com.zaltatro.moe.community.ui.CommunityHotRankActyvity;
import com.zaltatro.moe.user.MoeUserDao;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

public class CommunityHotRankFragment extends TDataListFragmentLazyLoading {

    private CmyInfoListDetailEntity entity;

    /**
     * Defaults to 1 until the "key_type" argument is read; CmyCircleRedRankFragment passes 1, 2 or
     * 3.
     */
    private int rankType = 1;

    @Override
    protected BaseLogic createLogic() {
        return createHotRankLogic();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_community_hot_rank;
    }

    @Override
    protected JsonListLoader newLogic() {
        return createHotRankLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createHotRankAdapter();
    }


    /**
     * The rank type and entity are stored under separate keys, and initData reads both keys back
     * together.
     */
    public static CommunityHotRankFragment newInstance( CmyInfoListDetailEntity entity, int rankType) {
        CommunityHotRankFragment fragment = new CommunityHotRankFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("key_type", rankType);
        bdl.putSerializable("key_entity", entity);
        fragment.setArguments(bdl);
        return fragment;
    }

    protected HotRankLogic createHotRankLogic() {
        return new HotRankLogic(tag, this);
    }

    @Override
    protected void initData(Bundle bdl) {
        super.initData(bdl);
        // Checking entity==null means the arguments are read only once, so a later call does not
        // replace values already set.
        if (bdl != null&&entity==null) {
            rankType = bdl.getInt("key_type");
            entity = (CmyInfoListDetailEntity) bdl.getSerializable("key_entity");
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestPageData() {
        // Falls back to reading the arguments when entity is still null; this also runs
        // super.initData again.
        if (entity == null) {
            initData(getArguments());
        }
        ((HotRankLogic) logic).load(entity.getId(),rankType);
        // Only a CommunityHotRankActyvity host is asked to reload user info; other hosts skip this
        // step.
        if (getActivity()instanceof CommunityHotRankActyvity){
            ((CommunityHotRankActyvity)getActivity()).getUserInfo();
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    protected CommunityHotRankAdapter createHotRankAdapter() {
        return new CommunityHotRankAdapter(getActivity(), dataList,tag);
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int i) {
        super.onLogicCallback(uiGeter, i);
        // For code 32500 the load-more footer is set to NO_MORE when the list has a footer.
        if (i == 32500) {
            if (listView.getLoadMoreView() != null) {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            }
        }
        // Both branches below need a logged-in user and an entity whose is_attend is 1; without
        // these, only the footer update above applies.
        if (MyApplication.getInstance().isLogin&& entity.getIs_attend()==1){
            // The current user is set once: only while the adapter has no user yet, the list is
            // not empty and a stored user id exists.
            if (i == 32500 && ((CommunityHotRankAdapter) adapter).getCurrentUser() == null) {
                if (MyApplication.getInstance().isLogin) {
                    if (dataList.size() > 0 && !TextUtils.isEmpty(MoeUserDao.getUserID())) {
                        ((CommunityHotRankAdapter) this.adapter).setCurrentUser(MoeUserDao.getMoeUserEntity());
                    }
                }
            }
            // For code 3 the callback's arg1 becomes the current user's score and arg2 their rank.
            if (i == 3) {
                ((CommunityHotRankAdapter) this.adapter).setCurrentScore(uiGeter.getArg1());
                ((CommunityHotRankAdapter) this.adapter).setCurrentRank(uiGeter.getArg2());
            }
        }
    }
}
