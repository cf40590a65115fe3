/*
 * Shows the login-method screen and drives each login route from it. The mobile and password
 * buttons hand off to the LoginFragmentCallback. The QQ and WX buttons first require the protocol
 * checkbox, then start a third-party auth whose result comes back through onQqLoginResult or
 * onWxLoginResult. Those methods read the static loginType set at click time to choose between a
 * direct login on the ThirdPartyLoginRequest presenter and an OpenPlatLoginClient request handled
 * by LoginResponseHandler. Presenter results arrive in onLogicCallback, which either starts a
 * second auth (parking its UIGeter in pendingGeter) or calls finishLogin to commit the
 * LoginSession and open the next screen.
 */
package com.zaltatro.moe.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.login.LoginResponseHandler;
import com.zaltatro.common.login.OpenPlatLoginClient;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ClickTracker;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.login.LoginFragmentCallback;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.login.MoeLoginBindPhoneActivity;
import com.zaltatro.moe.login.dialog.BindAccountDialog;
import com.zaltatro.moe.login.helper.LoginSession;
import com.zaltatro.moe.login.helper.ProtocolChecker;
import com.zaltatro.moe.login.presenter.ThirdPartyLoginRequest;
import com.zaltatro.moe.splash.entity.AppConfigEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.ProgressDialogManager;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.wx_module.BaseWXEntryActivity;
import com.zaltatro.moe.wx_module.KGWXApi;
import com.zaltatro.moe.wx_module.WXAuthCallback;
import com.zaltatro.moe.wx_module.WXAuthResult;
import com.zaltatro.qq_module.QQEntityBuild;
import com.zaltatro.qq_module.QQShareHelper;

import org.json.JSONObject;

/**
 * 选择登录方式 Fragment
 */
public class MoeChooseLoginStyleFragment extends SingBaseSupportFragment {

    private View qqTv;
    private View wxTv;
    private View mobileLoginBtn;
    private View passwdLoginBtn;
    private View findAccountTv;

    protected ProgressDialogManager loadingDialog;
    private WxLoginListener loginStyleListener;
    /**
     * Static, so it is shared by every instance and outlives this fragment; 11 and 12 select the
     * WX paths in onWxLoginResult, 13 and 14 the QQ paths in onQqLoginResult.
     */
    public static int loginType;
    /**
     * Holds the UIGeter from the 3698 callback while the second auth runs; the later nOpt 5
     * callback finishes with it instead of its own argument. Static like loginType.
     */
    public static UIGeter pendingGeter;
    private LoginFragmentCallback loginCallback;
    private ProtocolChecker protocolChecker;
    private View lastLoginPw;
    private View lastLoginWx;
    private View lastLoginQq;
    private View lastLoginPhone;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    /**
     * The callback is set only on the instance built here; a fragment created any other way keeps
     * it null, and the null checks in the click handlers then skip the navigation.
     */
    public static MoeChooseLoginStyleFragment newInstance(LoginFragmentCallback loginCallback) {
        MoeChooseLoginStyleFragment fragment = new MoeChooseLoginStyleFragment();
        fragment.setLoginCallback(loginCallback);
        return fragment;
    }

    public void setLoginCallback(LoginFragmentCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Used as logic; the later casts of logic to ThirdPartyLoginRequest depend on createLogic
     * returning this object.
     */
    protected ThirdPartyLoginRequest createPresenter() {
        return new ThirdPartyLoginRequest(tag, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_login_style_new;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View view) {
        mobileLoginBtn = view.findViewById(R.id.mobile_login_btn);
        passwdLoginBtn = view.findViewById(R.id.passwd_login_btn);
        qqTv = view.findViewById(R.id.qq_tv);
        wxTv = view.findViewById(R.id.wx_tv);
        findAccountTv = view.findViewById(R.id.find_account_tv);
        lastLoginPw = view.findViewById(R.id.last_login_pw);
        lastLoginWx = view.findViewById(R.id.last_login_wx);
        lastLoginQq = view.findViewById(R.id.last_login_qq);
        lastLoginPhone = view.findViewById(R.id.last_login_phone);
        // ProtocolChecker looks up the checkbox and link views in this same root, so the layout
        // must contain them.
        protocolChecker = new ProtocolChecker(view);
    }

    @Override
    protected void addListeners() {
        // Reads the last-login views bound in bindViews, so it must run after that method.
        showLastLoginType();
        // Created here but registered with KGWXApi only in onResume, so the auth callback is
        // reattached each time the fragment comes back to the foreground.
        loginStyleListener = new WxLoginListener(this);
        // With no app config the password button keeps its layout visibility; a flag above 0 shows
        // it, and 0 or below removes it from the layout.
        if (MyApplication.getInstance().getAppConfigEntity() != null) {
            if (MyApplication.getInstance().getAppConfigEntity().getPasswd_login_flag() > 0) {
                passwdLoginBtn.setVisibility(View.VISIBLE);
            } else {
                passwdLoginBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KGWXApi.getInstance().setAuthCallback(loginStyleListener);
    }

    @Override
    protected void onReady() {
        loadingDialog = new ProgressDialogManager(getContext());
    }

    @Override
    protected void beginAction() {
        mobileLoginBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Codes written here are read back by showLastLoginType: 100 mobile, 101 QQ, 102
                // WX, 103 password.
                saveLastLoginType(100);
                if (loginCallback != null) {
                    loginCallback.showMobileLogin();
                }
            }
        });
        passwdLoginBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                saveLastLoginType(103);
                if (loginCallback != null) {
                    loginCallback.showPasswordLogin();
                }
            }
        });

        qqTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Nothing is saved or started until the protocol box is ticked; checkAgreed shows
                // its own toast.
                if (!protocolChecker.checkAgreed()) {
                    return;
                }
                saveLastLoginType(101);
                LoginResponseHandler.loginType = 1;
                // The config switch picks the QQ app id and the matching loginType (13 for the
                // second id, 14 for the default) that onQqLoginResult later branches on.
                if (AppConfigEntity.isLoginMustKg()) {
                    QQShareHelper.getInstance().useSecondAppId(MyApplication.getContext());
                    loginType = 13;
                    QQShareHelper.getInstance().startLogin(getActivity(), new QqLoginListener(MoeChooseLoginStyleFragment.this));
                } else {
                    QQShareHelper.getInstance().useDefaultAppId(MyApplication.getContext());
                    loginType = 14;
                    QQShareHelper.getInstance().startLogin(getActivity(), new QqLoginListener(MoeChooseLoginStyleFragment.this));
                }
            }
        });

        wxTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!protocolChecker.checkAgreed()) {
                    return;
                }
                saveLastLoginType(102);
                // Only the second-app-id branch sets LoginResponseHandler.loginType and resets
                // BaseWXEntryActivity.lastWhat; both branches end in the same auth request, and
                // loginType 11 or 12 decides what onWxLoginResult does with the result.
                if (AppConfigEntity.isLoginMustKg()) { //微信登录
                    LoginResponseHandler.loginType = 2;
                    loginType = 11;
                    KGWXApi.getInstance().useSecondAppId(MyApplication.getContext());
                    BaseWXEntryActivity.lastWhat = -1;
                } else {
                    loginType = 12;
                    KGWXApi.getInstance().useDefaultAppId(MyApplication.getContext());
                }
                KGWXApi.getInstance().sendAuthRequest(MyApplication.getContext());
            }
        });
        findAccountTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!protocolChecker.checkAgreed()) {
                    return;
                }
                ClickTracker.trackFindAccountClick();
                AppNavigator.openFindAccountSearch(v.getContext());
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Hides any loading dialog still showing when the screen leaves view.
        loadingDialog.hideDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the fragment from the shared QQ and WX singletons so their later callbacks do
        // not reach a destroyed fragment.
        QQShareHelper.getInstance().setListener(null);
        KGWXApi.getInstance().setAuthCallback((WXAuthCallback) null);
        loginCallback = null;
        mobileLoginBtn.setOnClickListener(null);
        passwdLoginBtn.setOnClickListener(null);
        qqTv.setOnClickListener(null);
    }

    /**
     * Missing keys fall back to empty strings and ret 0; any exception thrown in the body only
     * hides the loading dialog.
     */
    public void onQqLoginResult(JSONObject jsonObject) {
        try {
            String accessToken = jsonObject.optString("access_token", "");
            String expiresTime = jsonObject.optString("expires_time", "");
            String openId = jsonObject.optString("openid", "");
            int ret = jsonObject.optInt("ret", 0);
            if (ret == 0) {
                // 默认有效期为当前时间起 90 天(秒)
                long expires = System.currentTimeMillis() / 1000L + 7776000L;
                try {
                    // expires_time is read as milliseconds and turned into seconds, e.g. "5000000"
                    // gives 5000; an empty or non-numeric value keeps the 90-day default.
                    expires = Long.parseLong(expiresTime) / 1000L;
                } catch (Exception e) {
                    if (KGLog.isDebug()) {
                        e.printStackTrace();
                    }
                }
                // The QQ listener is dropped before any request so further QQ callbacks do not
                // re-enter this method.
                QQShareHelper.getInstance().setListener(null);
                loadingDialog.showDialog();
                // Type 14 logs in directly through the presenter; type 13 sends the open-platform
                // request with a QQEntityBuild carrying an empty unionid, and LoginResponseHandler
                // is given the same dialog and presenter.
                if (loginType == 14) {
                    ((ThirdPartyLoginRequest) logic).qqLogin(accessToken, openId, String.valueOf(expires), "", "all");
                } else if (loginType == 13) {
                    QQEntityBuild qqEntity = new QQEntityBuild();
                    qqEntity.setOpenId(openId);
                    qqEntity.setUnionid("");
                    qqEntity.setToken(accessToken);
                    new OpenPlatLoginClient().requestOpenPlatLogin(1, openId, accessToken, OpenPlatLoginClient.appId,
                            "YOUR_QQ_APP_ID", new LoginResponseHandler(loadingDialog, (ThirdPartyLoginRequest) logic, null, qqEntity));
                }
            } else if (ret == 100030 && QQShareHelper.getInstance().canRetryLogin()) {
                // 需要重新授权时只重试一次
                QQShareHelper.getInstance().setCanRetryLogin(false);
                QQShareHelper.getInstance().startLogin(getActivity(), new QqLoginListener(this));
            } else {
                // Any other nonzero ret, or 100030 after the single retry is spent, ends with this
                // toast.
                showToast("QQ登录失败，请试下其他登录方式");
            }
        } catch (Exception e) {
            loadingDialog.hideDialog();
        }
    }

    /**
     * Dispatches on the static loginType: 11 binds through the open platform, 12 logs in with the
     * auth code, and other values ignore the result.
     */
    public void onWxLoginResult(WXAuthResult wxAuthResult) {
        if (loginType == 11) {
            bindWxAccount(wxAuthResult);
        } else if (loginType == 12) {
            loginWithWxToken(wxAuthResult);
        }
    }

    /**
     * Clears the stored login first; -2 and -4 get specific toasts, and any other code is shown in
     * the message, e.g. -3 gives 未知异常:-3.
     */
    public void onLoginFailed(int err) {
        MoeUserDao.loginOut();
        if (-2 == err) {
            showToast("取消登录");
        } else if (-4 == err) {
            showToast("拒绝授权");
        } else {
            showToast(String.format("未知异常:%s", err));
        }

    }

    private void loginWithWxToken(WXAuthResult wxAuthResult) {
        final String code = wxAuthResult.getCode();
        final String openid = wxAuthResult.getOpenId();

        // The dialog stays up until onLogicCallback hides it.
        loadingDialog.showDialog();
        ((ThirdPartyLoginRequest) logic).micromsgLogin(code, openid);
    }


    private void bindWxAccount(WXAuthResult wxAuthResult) {
        OpenPlatLoginClient openPlatLoginClient = new OpenPlatLoginClient();
        // Type 36 request keyed by the unionId and access token; LoginResponseHandler gets the
        // dialog, the presenter and this auth result, with no QQ entity.
        openPlatLoginClient.requestOpenPlatLogin(36, wxAuthResult.getUnionId(),
                wxAuthResult.getAccessToken(), "openplat@mail.example",
                "", new LoginResponseHandler(loadingDialog, (ThirdPartyLoginRequest) logic, wxAuthResult, null));
    }

    @Override
    public void onLogicCallback(final UIGeter uiGeter, int nOpt) {
        // Every callback hides the loading dialog before branching; nOpt values not listed do
        // nothing else.
        loadingDialog.hideDialog();
        switch (nOpt) {
            case 2:
                finishLogin(uiGeter);
                break;
            // 3698 starts a second auth instead of finishing; the matching completion arrives
            // later as nOpt 5 and uses pendingGeter.
            case 3698:
                handleLoginType(uiGeter);
                break;
            case 5: {
                finishLogin(pendingGeter);
                break;
            }
            case 6:
                // Closes the bind-account dialog, if one is showing, before showing the error.
                BindAccountDialog.Companion.dismissIfRegistered();
                if (BindAccountDialog.Companion.getDialog() != null) {
                    BindAccountDialog.Companion.getDialog().dismiss();
                }
                showToast(uiGeter.getMessage());
                break;
            case 1:
                showToast(uiGeter.getMessage());
                break;
        }
    }

    /**
     * arg2 4 reruns WX auth with the second app id and loginType 11; 5 does the same for QQ
     * through startKgQqLogin; other values only store the geter.
     */
    private void handleLoginType(final UIGeter uiGeter) {
        pendingGeter = uiGeter;
        if (uiGeter.getArg2() == 4) {
            loginType = 11;
            KGWXApi.getInstance().useSecondAppId(MyApplication.getContext());
            BaseWXEntryActivity.lastWhat = -1;
            KGWXApi.getInstance().sendAuthRequest(MyApplication.getContext());
        } else if (uiGeter.getArg2() == 5) {
            startKgQqLogin();
        }
    }

    /**
     * loginType 13 routes the result to the open-platform branch of onQqLoginResult.
     */
    public void startKgQqLogin() {
        QQShareHelper.getInstance().useSecondAppId(MyApplication.getContext());
        loginType = 13;
        QQShareHelper.getInstance().startLogin(getActivity(), new QqLoginListener(this));
    }

    /**
     * A null geter, e.g. nOpt 5 arriving when pendingGeter was never set, is ignored.
     */
    private void finishLogin(UIGeter uiGeter) {
        if (uiGeter == null) return;
        // Both SDKs return to their default app ids so the next attempt does not inherit the
        // second ids.
        KGWXApi.getInstance().useDefaultAppId(MyApplication.getContext());
        QQShareHelper.getInstance().useDefaultAppId(MyApplication.getContext());
        LoginSession.completePendingLogin(); //整个流程完成，保存用户信息
        // When the geter came through LoginSession.handleLoginResult, arg1 holds first_time and
        // arg2 the login type. Example: arg1 1 and arg2 4 save "4" as moe_login_type, report it,
        // open the bind-phone screen and close this activity.
        boolean bindPhone = uiGeter.getArg1() == 1;
        int type = uiGeter.getArg2();
        // A type of -1 skips saving and reporting.
        if (type != -1) {
            SharedPrefsUtil.putSharedString(MyApplication.getContext(), "moe_login_type", String.valueOf(type));
            MoeLoginActivity.LOGING_FROM = 1;
            ShareTracker.reportLogin("1", String.valueOf(type));
        }
        if (bindPhone) {
            MoeLoginBindPhoneActivity.startActivty(getActivity(), 1);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            } else {
                Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getContext().startActivity(intent);
            }
        }


    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * 保存上一次用户登录的登录类型
     */
    private void saveLastLoginType(int type) {
        SharedPrefsUtil.putSharedInt(getContext(),
                "KEY_LAST_LOGIN_TYPE",
                type);
    }

    /**
     * 显示上次登陆的登录方式
     */
    private void showLastLoginType() {
        hideLastLoginViews();
        // -100 is the absent default, so on a first visit no marker is shown; unknown positive
        // codes also show none.
        int type = SharedPrefsUtil.getSharedInt(getContext(), "KEY_LAST_LOGIN_TYPE", -100);
        if (type > 0) {
            if (type == 100) {
                lastLoginPhone.setVisibility(View.VISIBLE);
            } else if (type == 103) {
                lastLoginPw.setVisibility(View.VISIBLE);
            } else if (type == 101) {
                lastLoginQq.setVisibility(View.VISIBLE);
            } else if (type == 102) {
                lastLoginWx.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each marker's space in the layout, and clearing all four
     * first leaves at most one visible.
     */
    private void hideLastLoginViews() {
        lastLoginPhone.setVisibility(View.INVISIBLE);
        lastLoginPw.setVisibility(View.INVISIBLE);
        lastLoginQq.setVisibility(View.INVISIBLE);
        lastLoginWx.setVisibility(View.INVISIBLE);
    }


}
