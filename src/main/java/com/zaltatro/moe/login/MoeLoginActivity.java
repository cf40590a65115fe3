/*
 * Hosts the login flow: initViews puts a single MoeLoginFragment into the container, and that
 * fragment manages each login step as child fragments. beginAction reports startup, marks the
 * login as manual, starts the update check unless this is a new install, initializes
 * TbsInitializer and warns on rooted devices. Back presses go first to the BackHandleFragment that
 * last resumed, then to MoeLoginFragment.popFragmentOrFinish. Update results arrive in
 * handleUpdateResult, which offers a dialog at most once per version name. onDestroy ends the
 * update process and clears MyApplication.startedApp.
 */
package com.zaltatro.moe.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.UpdateResultHandler;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.h5.authenticate.tbs.TbsInitializer;
import com.zaltatro.moe.login.dialog.BindAccountDialog;
import com.zaltatro.moe.login.fragment.MoeChooseLoginStyleFragment;
import com.zaltatro.moe.login.fragment.QqLoginListener;
import com.zaltatro.moe.push.entity.PushEntity;
import com.zaltatro.moe.videoupload.eidtvideo.CloseEvent;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog;
import com.zaltatro.moe.wx_module.BaseWXEntryActivity;
import com.zaltatro.moe.wx_module.KGWXApi;
import com.zaltatro.qq_module.QQShareHelper;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateManager;

/**
 * 登陆主界面
 */
public class MoeLoginActivity extends SingBaseCompatActivity implements LoginActivityCallback {

    /**
     * Created in initViews; onBackPressed falls back to the default behaviour while it is null,
     * and the second button in showChoseThirdLoginDialog dereferences it.
     */
    private MoeLoginFragment loginFragment;
    private FragmentManager fragmentManager;

    @Override
    protected BaseLogic creatLogic() {
        // createPresenter returns null here, so the activity has no logic object.
        return createPresenter();
    }


    /**
     * Static and mutable, so it is shared by the whole process; it starts at LOGING_FROM_AUTO, and
     * beginAction sets it to LOGIN_FROM_MANUAL.
     */
    public static int LOGING_FROM = 2;
    public static final int LOGIN_FROM_MANUAL = 1;
    public static final int LOGING_FROM_AUTO = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pan rather than resize when the keyboard opens; this is set before super.onCreate runs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);

    }

    public static void startActivty(Context from) {
        from.startActivity(new Intent(from, MoeLoginActivity.class));
    }


    protected ListJsonParser createPresenter() {
        return null;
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
        loginFragment = MoeLoginFragment.newInstance();
        fragmentManager = getSupportFragmentManager();
        // Added with replace and no back stack entry, so it is the root that back never pops.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, loginFragment).commit();

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {
        ShareTracker.reportStartup();
        LOGING_FROM = LOGIN_FROM_MANUAL;
        // The update check runs only when isNewInstall is false, and its result is delivered to
        // handleUpdateResult.
        if (!MyApplication.getInstance().isNewInstall) {
            MyApplication.initUpdateApp(new UpdateResultHandler(new UpdateResultHandler.UpdateResultCallback() {
                @Override
                public void onUpdateResult(int status, UpdateInfo info) {
                    handleUpdateResult(status, info);
                }
            }));
        }
        TbsInitializer.init();

        checkRootEnvironment();
    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    private void checkRootEnvironment() {
        if(ScreenUtils.isRooted()) {
            showToast("当前处于root环境，请注意帐号安全");
        }
    }

    /**
     * Set by onSelectedFragment each time a BackHandleFragment resumes; nothing clears it, so it
     * keeps that reference after the fragment is popped.
     */
    private BackHandleFragment backHandleFragment = null;

    @Override
    public void onBackPressed() {
        try {
            // A fragment returning true from handleBackPressed consumes the press; otherwise the
            // login fragment pops one step or finishes the activity. Exceptions are caught and
            // printed only in debug builds, so a failing back press is ignored.
            if (backHandleFragment == null || !backHandleFragment.handleBackPressed()) {
                if (loginFragment != null) {
                    loginFragment.popFragmentOrFinish();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the started flag and stops the update process that beginAction may have started.
        MyApplication.startedApp = false;
        MyApplication.exitUpdateApp();
    }

    @Override
    public void onSelectedFragment(BackHandleFragment selectedFragment) {
        this.backHandleFragment = selectedFragment;
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        // Stores the PUSH_ENTITY extra on the application even when it is absent, so an intent
        // without a push replaces an earlier entity with null.
        PushEntity pushEntity = (PushEntity) intent.getSerializableExtra("PUSH_ENTITY");
        MyApplication.getInstance().setTmpPushEntity(pushEntity);
    }



    private void handleUpdateResult(int status, final UpdateInfo info) {
        // Results that arrive after the activity is destroyed are dropped instead of showing a
        // dialog.
        if (isDestroyed()) {
            return;
        }
        // Only statuses 3 and 7 can lead to a dialog; other statuses return without calling
        // exitUpdateApp.
        if (status != 3 && status != 7) {
            return;
        }
        // AppUtils keeps the last version name the user answered. For example, with A stored and
        // info.versionName B the dialog appears. Once either button records B, a later result for
        // B takes the else branch and just ends the update process.
        if (!AppUtils.getUpTime(this).equals(info.versionName)) {
            final ConfirmDialog dialog = new ConfirmDialog(MoeLoginActivity.this);
            dialog.setTitleText("更新提示");
            dialog.setMessage("升级到" + info.versionName + "版本\n" + info.desc);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirmText("确定");
            dialog.setCancelText("取消");
            // A forced update hides the cancel button and blocks dismissal by back or an outside
            // touch, so only confirm remains.
            if (info.forceUpdate == 1) {
                dialog.setSingleButton(true);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.setMessageGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            dialog.setCancelListener(new ConfirmDialog.CancelListener() {
                @Override
                public void onCancel() {
                    MyApplication.exitUpdateApp();
                    AppUtils.setUpTime(MoeLoginActivity.this, info.versionName);
                    dialog.dismiss();
                }
            });
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Recorded before the update starts, so the dialog is not offered again for
                    // this version even if the update does not complete.
                    AppUtils.setUpTime(MoeLoginActivity.this, info.versionName);
                    if (info.forceUpdate == 1) {
                        // For a forced update, a non-cancelable loading dialog covers the screen
                        // while UpdateManager works; nothing here dismisses it.
                        final LoadingDialog loadingDialog = new LoadingDialog(MoeLoginActivity.this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setMessage("正在更新,请稍候...");
                        loadingDialog.show();
                    }
                    UpdateManager.getInstance(MyApplication.getContext()).startUpdate(info);
                }
            });
            dialog.show();
        } else {
            MyApplication.exitUpdateApp();
        }
    }


    /**
     * 弹出绑定第三方账号输入手机号页面
     */
    public void showChoseThirdLoginDialog(final UIGeter loginGeter, String fromTag) {
        //保存获取数据
        MoeChooseLoginStyleFragment.pendingGeter = loginGeter;
        // The first button runs the KGWXApi auth request, and the second runs the QQShareHelper
        // login on the second app id. Each one first writes its own value (11 or 13) into the
        // static MoeChooseLoginStyleFragment.loginType, next to the pendingGeter saved above.
        BindAccountDialog bindAccountDialog = new BindAccountDialog(MoeLoginActivity.this, fromTag, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信登录
                MoeChooseLoginStyleFragment.loginType = 11;
                KGWXApi.getInstance().register(MoeLoginActivity.this);
                BaseWXEntryActivity.lastWhat = -1;
                KGWXApi.getInstance().sendAuthRequest(MoeLoginActivity.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQShareHelper.getInstance().useSecondAppId(MoeLoginActivity.this);
                MoeChooseLoginStyleFragment.loginType = 13;
                // Passes the choose-style fragment held by loginFragment, which is null until that
                // fragment's initViews has run.
                QQShareHelper.getInstance().startLogin(MoeLoginActivity.this, new QqLoginListener(loginFragment.getChooseLoginStyleFragment()));
            }
        });
        bindAccountDialog.show();
    }


    /**
     * Reached by name, not by any call in this class; it finishes the login screen when a
     * CloseEvent is delivered.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CloseEvent event) {
        finish();
    }




}
