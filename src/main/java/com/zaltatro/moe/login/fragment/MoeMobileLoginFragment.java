/*
 * Phone-number plus SMS-code login screen. bindViews looks up the views, addListeners builds the
 * countdown timer over the code button, and beginAction wires the click and key listeners that
 * request a code or run doLogin. Both the code request and the login go one of two ways depending
 * on AppConfigEntity.isLoginMustKg(). One way is the LoginRequest presenter, whose results arrive
 * as numbered events in onLogicCallback. The other is LoginHelper, whose login result comes back
 * in loginResultCallback and is forwarded to the presenter. The inherited backPressed flag is set
 * when the user leaves by the back key or the other-login link and cleared in onResume, and it
 * decides whether onStop wipes the typed phone number and code.
 */
package com.zaltatro.moe.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.login.BackHandleFragment;
import com.zaltatro.moe.login.LoginFragmentCallback;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.login.helper.LoginHelper;
import com.zaltatro.moe.login.helper.ProtocolChecker;
import com.zaltatro.moe.login.helper.TextCountDownTimer;
import com.zaltatro.moe.login.presenter.LoginRequest;
import com.zaltatro.moe.login.entity.KugouUserInfoEntity;
import com.zaltatro.moe.splash.entity.AppConfigEntity;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.common.login.LoginResponseHandler;
import com.zaltatro.moe.analytics.ShareTracker;

public class MoeMobileLoginFragment extends BackHandleFragment {

    /**
     * Last phone number read from the input, kept so the event 3 handler can pass it to
     * showFillPassword.
     */
    private String phoneNumber;

    /**
     * Holds the typed SMS code, read in doLogin, and is passed with the phone number to
     * showFillPassword on event 3.
     */
    private String password;

    private EditText phoneInput, codeInput;

    private TextView getCodeButton, loginButton, otherLoginView;

    private LoadingDialog2 loadingDialog;

    private TextCountDownTimer countDownTimer;

    /**
     * Set only through newInstance or setLoginListener and may be null, so each use checks it
     * first.
     */
    private LoginFragmentCallback loginListener;

    private View backView;

    private ProtocolChecker formChecker;

    @Override
    protected BaseLogic createLogic() {
        return createLoginPresenter();
    }

    /**
     * Creates the fragment and attaches the callback used to switch to the fill-password and
     * choose-login-style screens.
     */
    public static MoeMobileLoginFragment newInstance(LoginFragmentCallback listener) {

        MoeMobileLoginFragment fragment = new MoeMobileLoginFragment();
        fragment.setLoginListener(listener);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so it stops updating the code button once the fragment is
        // destroyed; the field is still null if addListeners never ran.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    protected LoginRequest createLoginPresenter() {
        return new LoginRequest(tag, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

    }

    public void setLoginListener(LoginFragmentCallback listener) {
        this.loginListener = listener;
    }

    @Override
    protected void bindViews(View rootView) {
        backView = rootView.findViewById(R.id.kan_qiu_btn);
        phoneInput = rootView.findViewById(R.id.phone_number);
        codeInput = rootView.findViewById(R.id.verification_code);
        getCodeButton = rootView.findViewById(R.id.get_verification_code);
        loginButton = rootView.findViewById(R.id.tv_login);
        otherLoginView = rootView.findViewById(R.id.other_login_tv);
        // The checker is built over the whole root view; doLogin asks it first and stops if it
        // returns false.
        formChecker = new ProtocolChecker(rootView);
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void addListeners() {
        // Built here, so addListeners must have run before the code button can be clicked; the two
        // values are 60 * 1000 = 60000 and 1000.
        countDownTimer = new TextCountDownTimer(getCodeButton, 60 * 1000, 1000);
    }

    @Override
    protected void beginAction() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this class the back button only hides the keyboard.
                hideKeyboard(getActivity());
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as doLogin: an empty input, or a number that
                // StringUtils.isPhoneNumber rejects, shows a toast and returns before anything is
                // sent.
                phoneNumber = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!StringUtils.isPhoneNumber((CharSequence) phoneNumber)) {
                    showToast(getString(R.string.reg_err_num_valid));
                    return;
                }

                codeInput.requestFocus();
                // The countdown starts as soon as the number passes validation, before any reply
                // to the request arrives.
                countDownTimer.start();
                // When isLoginMustKg() is false, the presenter sends the code and the reply is
                // handled in onLogicCallback, for example event 6. Otherwise
                // LoginHelper.sendMobileCode sends it.
                if (!AppConfigEntity.isLoginMustKg()) {
                    ((LoginRequest) logic).requestCaptcha(phoneNumber);
                    return;
                }
                LoginHelper.sendMobileCode(v.getContext(), phoneNumber);
            }
        });
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter triggers login, so the matching key-up does not
                // submit a second time; returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        otherLoginView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (null != loginListener) {
                    // Set before switching screens so that onStop clears the typed number and
                    // code.
                    backPressed = true;
                    loginListener.showChooseLoginStyle();
                }
            }
        });
        // 添加返回按钮的点击监听
        if (getView() != null) {
            // The root view's key listener only records a back-key press and returns false, so the
            // key still goes on to normal back handling; the getView() guard skips this when there
            // is no view yet.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        backPressed = true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Fields are wiped only after a deliberate exit; a stop from switching apps keeps them,
        // because onResume resets the flag to false.
        if (backPressed) {
            phoneInput.setText("");
            codeInput.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        backPressed = false;
    }

    /**
     * Checks in a fixed order: agreement, non-empty phone, valid phone, non-empty code. It stops
     * at the first failure with a toast; a valid number with an empty code, for example, toasts
     * and sends nothing.
     */
    private void doLogin() {
        if (!formChecker.checkAgreed()) {
            return;
        }
        phoneNumber = phoneInput.getText().toString();
        password = codeInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入手机号");
            return;
        }
        if (!StringUtils.isPhoneNumber((CharSequence) phoneNumber)) {
            showToast(getString(R.string.reg_err_num_valid));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入验证码");
            return;
        }
        showLoadingDialog();
        // The static loginType is set to 3 before either request path starts.
        LoginResponseHandler.loginType = 3;
        // Same split as the code request: the presenter's captchaLogin replies through
        // onLogicCallback, while LoginHelper.login receives the dialog and loginResultCallback.
        if (!AppConfigEntity.isLoginMustKg()) {
            ((LoginRequest) logic).captchaLogin(phoneNumber, password);
            return;
        }
        LoginHelper.login(loadingDialog, phoneNumber, password, loginResultCallback);
    }

    public void showLoadingDialog() {
        // Created on first use and reused, so repeated attempts show the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getActivity());
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Dismissal is skipped once the fragment is no longer attached to an activity.
            if (isAdded()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moe_phone_login;
    }

    @Override
    public void onLogicCallback(UIGeter uig, int event) {
        // Every event hides the loading dialog first, including events such as 6 that come from
        // the code request.
        dismissLoadingDialog();
        switch (event) {
            // Events 1 and 7 show the message carried by the UIGeter.
            case 1:
            case 7:
                showToast(uig.getMessage());
                break;
            // Event 2 is success. It stores login type "2", sets MoeLoginActivity.LOGING_FROM to 1
            // and reports the login. Then, if still attached, it opens MainActivity and finishes
            // the host activity.
            case 2:
                SharedPrefsUtil.putSharedString(getContext(), "moe_login_type", "2");
                MoeLoginActivity.LOGING_FROM = 1;
                ShareTracker.reportLogin("1", "2");
                showToast("登录成功");
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }
                break;
            // Event 3698 opens the host's third-party login dialog, but only when the host is a
            // MoeLoginActivity.
            case 3698:
                if(getActivity() != null && (getActivity() instanceof MoeLoginActivity)){
                    ((MoeLoginActivity) getActivity()).showChoseThirdLoginDialog(uig, "FROM_MOBILE_PASSWD_LOGIN");
                }
                break;
            case 6:
                showToast("验证码发送成功");
                break;
            // Event 3 hands the phone number and the typed code to the callback's fill-password
            // screen.
            case 3:
                if (loginListener != null) {
                    loginListener.showFillPassword(phoneNumber, password);
                }
                break;
        }
    }

    @Override
    public void onBeforePop() {

    }

    /**
     * Used only by the LoginHelper path. onSuccess parses the JSON into the user entity and
     * forwards its fields to the presenter's kgLogin with a final argument of 1.
     */
    private LoginHelper.LoginResultCallback loginResultCallback = new LoginHelper.LoginResultCallback() {
        @Override
        public void onSuccess(String json) {
            try {
                KugouUserInfoEntity result = GsonUtils.getGson().fromJson(json, KugouUserInfoEntity.class);
                // Gson returns null for null input, which leads to the error toast instead of the
                // kgLogin call.
                if (result != null) {
                    ((LoginRequest) logic).kgLogin(result.getUserid(), result.getToken(), result.getNickname(),
                            result.getPic(), result.getSex(), result.getBirthday(), 1);
                } else {
                    ToastUtils.showToast(MyApplication.getContext(), "登录异常，请稍后再试");
                }
            } catch (Exception e) {
                // Parse failures and exceptions thrown by kgLogin both land here. The stack trace
                // is printed only when KGLog.isDebug() is true, and the toast uses the application
                // context rather than this fragment.
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
                ToastUtils.showToast(MyApplication.getContext(), "登录异常，请稍后再试");
            }
        }
    };
}
