/*
 * Fills every abstract hook of SingBaseCompatActivity with an empty default so subclasses override
 * only what they need.
 */
package com.zaltatro.moe.base;

import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;

public abstract class BaseCompatActivity extends SingBaseCompatActivity {

    @Override
    protected BaseLogic creatLogic() {
        return createAppLogic();
    }

    protected ListJsonParser createAppLogic() {
        return null;
    }

    @Override
    protected void getCreateData(Intent data) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int createContetntView() {
        return 0;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(UIGeter uigeter, int serial) {

    }

}
