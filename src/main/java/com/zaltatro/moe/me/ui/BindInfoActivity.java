/*
 * Shows whether the account has a phone bound and offers entry points to change the binding or
 * cancel the account. beginAction shows the loading view and asks UserBindLogic for the bind info.
 * onLogicCallback hides that view; on status 7 it stores the returned BindInfoEntity in bindInfo
 * and renders it, and other statuses go to reloadHelper, whose retry calls beginAction again. The
 * phone row passes the stored bindInfo to ChangeBindPhoneActivity, and the logout row opens
 * AuthActivity. The auth listener registered in addListeners closes this screen once
 * authentication has passed and the auth page is closed.
 */
package com.zaltatro.moe.me.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.h5.authenticate.AuthRequestHolder;
import com.zaltatro.moe.h5.authenticate.b.H5Result;
import com.zaltatro.moe.h5.authenticate.impl.AuthenticateImpl;
import com.zaltatro.moe.h5.authenticate.AuthActivity;
import com.zaltatro.moe.h5.authenticate.tbs.TbsInitializer;
import com.zaltatro.moe.login.entity.LoginErrorEntity;
import com.zaltatro.moe.me.entity.BindInfoEntity;
import com.zaltatro.moe.me.logic.UserBindLogic;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

public class BindInfoActivity extends SingBaseCompatActivity {

    private LinearLayout bindPhoneLayout;
    private TextView bindPhoneText;
    private View loadingView;
    private EmptyTipsHelper reloadHelper;

    /**
     * Set only by a status-7 callback. While it is still null, tapping the phone row passes null,
     * and ChangeBindPhoneActivity then shows its toast and finishes.
     */
    private BindInfoEntity bindInfo;

    /**
     * Set by notifyAuthSuccess and read by closeAuth, so closing the auth page ends this screen
     * only after a successful authentication. It is never reset to false.
     */
    private boolean authPassed = false;

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_bind_info;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected BaseLogic creatLogic() {
        return createBindLogic();
    }

    protected UserBindLogic createBindLogic() {
        return new UserBindLogic(TAG, this);
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        initTitleBar();
        bindPhoneLayout = findViewById(R.id.bind_phone_layout);
        bindPhoneText = findViewById(R.id.bind_phone_tv);
        loadingView = findViewById(R.id.loading_layout);
        // Retrying from the error view repeats the whole load, including showing the loading view
        // again.
        reloadHelper = new EmptyTipsHelper(getDelegate(), new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                beginAction();
            }
        });
    }

    @Override
    protected void initViews() {
        titleText.setText("绑定/注销帐号");
    }

    @Override
    protected void addListeners() {
        bindPhoneLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ChangeBindPhoneActivity.startActivity(v.getContext(), bindInfo);
            }
        });
        findViewById(R.id.logout_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AuthActivity.startActivity(v.getContext(), "https://m.example/webapp/account/static/cancel_account_v2.html", "注销帐号");
            }
        });
        // Registered together with this activity's Lifecycle. submitH5Result is left empty, so
        // only the success flag and the close event have an effect here.
        AuthRequestHolder.setRequestListener(new AuthenticateImpl(this) {
            @Override
            public void notifyAuthSuccess() {
                authPassed = true;
            }

            @Override
            public void submitH5Result(H5Result h5Result) {

            }

            @Override
            public void closeAuth() {
                // With authPassed set, this posts a LoginErrorEntity of type 1 with an empty
                // message to the default EventBus before finishing. Without it, closing the auth
                // page leaves this screen open.
                if (authPassed) {
                    LoginErrorEntity loginErrorEntity = new LoginErrorEntity();
                    loginErrorEntity.setType(1);
                    loginErrorEntity.setMessage("");
                    EventBus.getDefault().post(loginErrorEntity);
                    BindInfoActivity.this.finish();
                }
            }
        }, getLifecycle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void beginAction() {
        // TbsInitializer.init runs on every load, retries included, before the request is sent.
        TbsInitializer.init();
        loadingView.setVisibility(View.VISIBLE);
        ((UserBindLogic)logic).requestBindInfo();
    }

    @Override
    public void onLogicCallback(UIGeter returnObj, int status) {
        // The loading view is hidden for every status, including those the switch ignores.
        loadingView.setVisibility(View.GONE);
        switch (status) {
            case 7:
                reloadHelper.hide();
                bindInfo = (BindInfoEntity) returnObj.getReturnObject();
                showBindStatus(bindInfo);
                break;
            case 58663:
                reloadHelper.showError(returnObj.getMessage());
                break;
            case 58407:
                reloadHelper.showNetError();
                break;
            // Status 8 both switches to the network-error view and toasts the returned message.
            case 8:
                reloadHelper.showNetError();
                ToastUtils.show(this, returnObj.getMessage());
                break;
            default:
                break;
        }
    }

    private void showBindStatus(BindInfoEntity bindInfo) {
        // A null entity or a null bind_info leaves the label unchanged. A non-empty mobile shows
        // 已绑定, and an empty or null one shows 未绑定.
        if (bindInfo != null && bindInfo.getBind_info() != null) {
            String phone = bindInfo.getBind_info().getMobile();
            if (!TextUtils.isEmpty(phone)) {
                bindPhoneText.setText("已绑定");
            } else {
                bindPhoneText.setText("未绑定");
            }
        }
    }

    /**
     * Any BindInfoEntity delivered through EventBus on the main thread triggers a fresh load. The
     * event's contents are ignored.
     */
    public void onEventMainThread(BindInfoEntity events) {
        beginAction();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BindInfoActivity.class);
        context.startActivity(intent);
    }
}
