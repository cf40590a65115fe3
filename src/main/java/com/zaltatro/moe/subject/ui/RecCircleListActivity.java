/*
 * Hosts a RecCircleFragment under a fixed title, using the same activity_moe_cos layout and
 * fragment container as CosActivity. startActivity sends no extras and getCreateData reads none,
 * so the fragment is built without arguments.
 */
package com.zaltatro.moe.subject.ui;

import android.content.Context;
import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;

public class RecCircleListActivity extends SingBaseCompatActivity {
    @Override
    protected BaseLogic creatLogic() {
        // Delegates to the protected createLogic hook, so a subclass supplies the logic by
        // overriding that method.
        return createLogic();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RecCircleListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected void findViews() {
        initTitleBar();
    }

    @Override
    protected void initViews() {
        titleText.setText("推荐圈子");
        RecCircleFragment fragment = RecCircleFragment.newInstance();
        // replace leaves only this fragment in the container. commit is asynchronous, so the
        // fragment attaches after initViews returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.replace_fragment_container, fragment).commit();
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_moe_cos;
    }

    @Override
    protected void initClass() {

    }

    @Override
    public void onLogicCallback(UIGeter geter, int what) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected ListJsonParser createLogic() {
        return null;
    }
}
