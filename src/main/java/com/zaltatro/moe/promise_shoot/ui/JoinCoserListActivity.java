package com.zaltatro.moe.promise_shoot.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.promise_shoot.adapter.JoinCoserListAdapter;
import com.zaltatro.moe.user.MoeUserEntity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.ArrayList;

/**
 * 类描述： - 参与的coser
 */

public class JoinCoserListActivity extends TDataListActivity {
    /**
     * Handoff buffer shared by all instances. toStartActivity replaces it with a copy of the caller's
     * users, each instance keeps the buffer current when it is created, beginAction copies that into
     * the list the adapter shows, and onDestroy drops the buffer if it is still current.
     */
    public static ArrayList<MoeUserEntity> dataList = new ArrayList<>();

    private final ArrayList<MoeUserEntity> startUsers = dataList;

    @Override
    protected JsonListLoader newLogic() {
        // Delegates to creatLogic, so both factory hooks return a ListJsonParser.
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createAdapter();
    }

    public static void toStartActivity(Context context, ArrayList<MoeUserEntity> list) {
        // Replaces the buffer, so each launch holds only its own list. A null list throws here.
        dataList = new ArrayList<>(list);
        context.startActivity(new Intent(context, JoinCoserListActivity.class));
    }


    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected void findViews() {
        super.findViews();
        initTitleBar();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText("参与的coser");
    }

    @Override
    protected ListJsonParser creatLogic() {
        return new ListJsonParser(TAG, this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping this instance's buffer leaves a later launch's list untouched.
        if (dataList == startUsers) {
            dataList = new ArrayList<>();
        }
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // 数据由启动方传入，延迟后直接展示，不再分页加载
        MyApplication.getInstance()
                .getMainHandler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main handler 1000 ms after beginAction. The view is treated
                        // as a finished, non-paging list before any rows appear.
                        stopRefresh();
                        if (listView.getLoadMoreView() != null) {
                            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                        }
                        enableScroll();
                        // Appends to the base list. The adapter was built over this same list in
                        // createAdapter, so notifyDataSetChanged is enough to show the rows.
                        JoinCoserListActivity.super.dataList.addAll(startUsers);
                        ((JoinCoserListAdapter) adapter).notifyDataSetChanged();
                    }
                }, 1000);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void requestPageData() {

    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Every row comes from the caller, so there are no more pages to request. loadMore is left
        // empty to match.
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        return new LinearLayoutManager(this);
    }

    protected JoinCoserListAdapter createAdapter() {
        return new JoinCoserListAdapter(this, super.dataList);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_join_coser_list;
    }
}
