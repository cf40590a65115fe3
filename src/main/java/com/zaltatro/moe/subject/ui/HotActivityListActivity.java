/*
 * Lists hot activities in a single vertical column under a fixed title. creatLogic builds an
 * ActivityListLoader, and newLogic returns a new one from it. requestPageData casts logic back to
 * that type to ask for the next page, and HotActivityAdapter draws dataList. Nothing is read from
 * the launching Intent, and auto-load is off.
 */
package com.zaltatro.moe.subject.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.moe.R;
import com.zaltatro.moe.subject.adapter.HotActivityAdapter;
import com.zaltatro.moe.subject.loader.ActivityListLoader;

public class HotActivityListActivity extends TDataListActivity {
    @Override
    protected JsonListLoader newLogic() {
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createActivityAdapter();
    }

    /**
     * Starts the screen with a plain Intent; no extras are set, matching getCreateData, which
     * reads none.
     */
    public static void startActivtiy(Context context) {
        context.startActivity(new Intent(context, HotActivityListActivity.class));
    }

    /**
     * requestPageData casts logic to ActivityListLoader, so this return type has to stay in step
     * with that cast.
     */
    @Override
    protected ActivityListLoader creatLogic() {
        return new ActivityListLoader(TAG, this);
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
        titleText.setText("热门活动");
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    /**
     * Argument order here is page then size (page pageIndex + 1). The plate calls in CosFragment
     * take size first.
     */
    @Override
    protected void requestPageData() {
        ((ActivityListLoader) logic).loadActivities(pageIndex + 1, pageSize);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected HotActivityAdapter createActivityAdapter() {
        // Passes this activity for both of the adapter's first two parameters, together with
        // dataList.
        return new HotActivityAdapter(this, this, dataList);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_activity_list;
    }
}
