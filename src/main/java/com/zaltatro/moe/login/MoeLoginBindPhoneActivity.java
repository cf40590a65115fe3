/*
 * Shows the phone-binding step: the caller passes a bind type through startActivty, getCreateData
 * reads it, and initViews hands it to a MoeLoginBindMobileFragment placed in the container. Back
 * presses are ignored, so the screen closes only when something else finishes it.
 */
package com.zaltatro.moe.login;

import android.content.Context;
import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.login.fragment.MoeLoginBindMobileFragment;

/**
 * 绑定手机号登陆
 */
public class MoeLoginBindPhoneActivity extends SingBaseCompatActivity {
    private MoeLoginBindMobileFragment bindMobileFragment;
    /**
     * Set to BIND_TYPE_REGISTER when the extra is missing, and left at 0 when the intent has no
     * extras at all.
     */
    private int bindType;
    public static final String BIND_TYPE_KEY = "BIND_TYPE_KEY";
    public static final int BIND_TYPE_REGISTER = 1;
    public static final int BIND_TYPE_OTHER = 2;

    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
    }


    public static void startActivty(Context from, int bindType) {
        // A null caller falls back to the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // because it is not an activity.
        if (from != null) {
            Intent intent = new Intent(from, MoeLoginBindPhoneActivity.class);
            intent.putExtra(BIND_TYPE_KEY, bindType);
            from.startActivity(intent);
        } else {
            Intent intent = new Intent(MyApplication.getContext(), MoeLoginBindPhoneActivity.class);
            intent.putExtra(BIND_TYPE_KEY, bindType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }
    }

    protected ListJsonParser createPresenter() {
        // Unlike MoeLoginActivity, this screen has a real logic object, built from TAG and this
        // activity.
        return new ListJsonParser(TAG, this);
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_moe_login;
    }


    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestCode) {

    }

    @Override
    protected void initClass() {

    }


    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void findViews() {

    }


    @Override
    protected void initViews() {
        StatusBarUtils.applyStatusBar(this, getWindow(), null, null);
        // Uses whatever bindType getCreateData has stored by this point; if nothing was read, the
        // fragment receives 0.
        bindMobileFragment = MoeLoginBindMobileFragment.newInstance(bindType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, bindMobileFragment).commit();
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {


    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            bindType = intent.getExtras().getInt(BIND_TYPE_KEY, BIND_TYPE_REGISTER);
        }
    }

    @Override
    public void onBackPressed() {
        //不响应返回

    }
}
