/*
 * Concrete fragment base that gives every SingBaseSupportFragment hook an empty body, so
 * subclasses override only the steps they use.
 */
package com.zaltatro.moe.base;

import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;

public class BaseCompatFragment extends SingBaseSupportFragment {
    @Override
    protected BaseLogic createLogic() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews(View rootView) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void onReady() {

    }

    @Override
    public void onLogicCallback(UIGeter uigeter, int serial) {

    }
}
