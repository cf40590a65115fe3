/*
 * Hosts the @-mention message list: the screen shows a back button and the title "@我", then puts a
 * MyAtMsgFragment created with 100 into the content container. Its own loading, listener and
 * callback hooks do nothing, and creatLogic returns whatever createParser gives.
 */
package com.zaltatro.moe.news.ui;

import android.content.Intent;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.vivo.push.R;

public class MyAtMsgActivity extends SingBaseCompatActivity {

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
        return createParser();
    }

    @Override
    protected void findViews() {
        initTitleBar();
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("@我");
        // replace swaps out any fragment already in the container instead of stacking another.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, MyAtMsgFragment.newInstance(100)).commit();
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
        // The layout only provides the container that the fragment goes into.
        return com.zaltatro.moe.R.layout.activity_for_add_fragment;
    }

    protected ListJsonParser createParser() {
        return null;
    }
}
