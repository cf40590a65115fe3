/*
 * Shows the likes screen: a title bar with a back button over a PraiseFragment built with tab
 * index 102, placed in R.id.content of activity_for_add_fragment. No requests are made here, so
 * creatLogic returns null and the other hooks are left empty.
 */
package com.zaltatro.moe.news.ui;

import android.content.Intent;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;

/**
 * Single-fragment screen for the likes the user got. 102 is also the DotEvent index for which
 * AllMessageFragment clears the like count.
 */
public class PraiseActivity extends SingBaseCompatActivity {

    @Override
    protected void getCreateData(Intent intent) {
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return null;
    }

    @Override
    protected void findViews() {
        initTitleBar();
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("赞");
        // replace rather than add means a repeated call still leaves one fragment in R.id.content;
        // the commit is applied asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, PraiseFragment.newInstance(102)).commit();
    }

    @Override
    protected void beginAction() {
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int i) {
    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_for_add_fragment;
    }
}
