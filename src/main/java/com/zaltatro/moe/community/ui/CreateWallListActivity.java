/*
 * Shows a community's founder list as a paged grid built on TDataListActivity. The application id
 * read from the intent is sent with each page request, and the screen starts its first load itself
 * by calling onRefresh. Result 6 is handled here rather than by the base list handling: it sets
 * the adapter's creator and elder count. Every other result goes to the base class, which fills
 * dataList. The grid asks the adapter how many of its four columns each position takes.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.moe.community.adapter.CreateWallListAdapter;
import com.zaltatro.moe.community.logic.CommunityMemberLogic;
import com.zaltatro.moe.R;
import com.zaltatro.moe.user.MoeUserEntity;

/**
 * The founders' wall of a community: who applied for it, then the elders who joined the
 * application, four to a row. Opened with the application id as "key_apply_id".
 */
public class CreateWallListActivity extends TDataListActivity<CommunityMemberLogic, MoeUserEntity, CreateWallListAdapter> {

    private int applyId;

    @Override
    protected void getCreateData(Intent intent) {
        // A missing extra gives 0, and that 0 is sent with every page request.
        applyId = intent.getIntExtra("key_apply_id", 0);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_create_wall_list;
    }

    @Override
    protected void findViews() {
        initTitleBar();
        super.findViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText("创圈名单");
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // The base class does not start loading on its own here, so the first page is requested
        // through onRefresh.
        onRefresh();
    }

    @Override
    protected CommunityMemberLogic newLogic() {
        return new CommunityMemberLogic(TAG, this);
    }

    @Override
    protected void requestPageData() {
        // Page 0 fetches the application itself, which brings the creator (result 6) and the
        // first founders.
        ((CommunityMemberLogic) logic).loadPagedUsers(applyId, pageIndex);
    }

    @Override
    protected CreateWallListAdapter getDataAdapter() {
        return new CreateWallListAdapter(this, dataList, TAG);
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A span of 4 fills a whole row by itself, and a span of 1 puts up to four items
                // side by side.
                return adapter.getSpanSize(position);
            }
        });
        return layoutManager;
    }

    @Override
    public void onLogicCallback(UIGeter geter, int tag) {
        // Result 6 carries the creator as the return object and the elder count in arg1. It
        // returns before super, so the base list handling never sees it.
        if (tag == 6) {
            adapter.setCreator((MoeUserEntity) geter.getReturnObject());
            adapter.setElderCount(geter.getArg1());
            return;
        }
        super.onLogicCallback(geter, tag);
    }
}
