/*
 * Lists hot subjects in one vertical column, backed by a SubjectListLoader and a
 * HotSubjectAdapter. creatLogic supplies the loader and newLogic returns a new one from it.
 * requestPageData casts logic to that type for its one request. Auto-load is off and the observer
 * is disabled.
 */
package com.zaltatro.moe.subject.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.moe.R;
import com.zaltatro.moe.subject.adapter.HotSubjectAdapter;
import com.zaltatro.moe.subject.loader.SubjectListLoader;

public class HotSubjectListActivity extends TDataListActivity {
    @Override
    protected JsonListLoader newLogic() {
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createSubjectAdapter();
    }

    public static void startActivtiy(Context context) {
        context.startActivity(new Intent(context, HotSubjectListActivity.class));
    }

    /**
     * Must stay a SubjectListLoader, because requestPageData casts logic to that type.
     */
    @Override
    protected SubjectListLoader creatLogic() {
        return new SubjectListLoader(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        // Ignores the Intent and only sets the page size to 100 through the superclass.
        setPageSize(100);
    }

    @Override
    protected void findViews() {
        super.findViews();
        initTitleBar();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText("热门话题");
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
     * The request always passes 40 and ignores pageIndex and pageSize, so every load asks for the
     * same thing.
     */
    @Override
    protected void requestPageData() {
        ((SubjectListLoader) logic).loadHotSubjects(40);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected HotSubjectAdapter createSubjectAdapter() {
        return new HotSubjectAdapter(this, dataList);
    }

    @Override
    protected int createContetntView() {
        // Uses the activity_blacked_list layout, the same one SubjectFaceActivity uses.
        return R.layout.activity_blacked_list;
    }
}
