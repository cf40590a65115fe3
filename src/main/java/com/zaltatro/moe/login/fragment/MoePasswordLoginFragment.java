/*
 * Phone-number plus password login screen. bindViews looks up the views and beginAction wires the
 * listeners; the login button and Enter in the password field both run doLogin. doLogin validates
 * the form and hands the credentials to the PasswordLoginRequest presenter. The presenter's
 * results come back as numbered events in onLogicCallback, which closes the loading dialog and
 * then shows a message, completes the login, or opens the host's third-party login dialog. The
 * inherited backPressed flag, set by the other-login link and cleared in onResume, decides whether
 * onStop clears the inputs, while onBeforePop clears them every time.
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
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.login.BackHandleFragment;
import com.zaltatro.moe.login.LoginFragmentCallback;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.login.presenter.PasswordLoginRequest;
import com.zaltatro.moe.login.helper.ProtocolChecker;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.common.login.LoginResponseHandler;
import com.zaltatro.moe.analytics.ShareTracker;

public class MoePasswordLoginFragment extends BackHandleFragment {

    private String phoneNumber;

    private String password;

    private EditText phoneInput, passwordInput;

    private TextView forgetPasswordView, loginButton, otherLoginView;

    private LoadingDialog2 loadingDialog;

    /**
     * May be null; the forget-password and other-login handlers check it before use.
     */
    private LoginFragmentCallback loginListener;

    private View backView;

    private ProtocolChecker formChecker;

    @Override
    protected BaseLogic createLogic() {
        return createLoginPresenter();
    }

    public static MoePasswordLoginFragment newInstance(LoginFragmentCallback listener) {

        MoePasswordLoginFragment fragment = new MoePasswordLoginFragment();
        fragment.setLoginListener(listener);
        return fragment;
    }

    protected PasswordLoginRequest createLoginPresenter() {
        return new PasswordLoginRequest(tag, this);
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
        passwordInput = rootView.findViewById(R.id.et_password);
        forgetPasswordView = rootView.findViewById(R.id.forget_passward);
        loginButton = rootView.findViewById(R.id.tv_login);
        otherLoginView = rootView.findViewById(R.id.other_login_tv);

        // Asked first in doLogin; a false result stops the login before any field is read.
        formChecker = new ProtocolChecker(rootView);
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected void beginAction() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity());
            }
        });

        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter submits, so one key press logs in once; returning
                // true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != loginListener) {
                    // Switching to the reset screen is left to the callback, and nothing is
                    // cleared here, so the typed values stay unless backPressed is set.
                    loginListener.showPasswordReset();
                }
            }
        });

        otherLoginView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (null != loginListener) {
                    // Setting the flag before switching makes the following onStop clear the phone
                    // and password fields.
                    backPressed = true;
                    loginListener.showChooseLoginStyle();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    /**
     * The phone number is checked only for being empty, not for its format. The password must be 8
     * to 20 characters inclusive: 7 fails, 8 and 20 pass, 21 fails.
     */
    private void doLogin() {
        if (!formChecker.checkAgreed()) {
            return;
        }
        phoneNumber = phoneInput.getText().toString();
        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password) || (password.length() < 8 || password.length() > 20)) {
            showToast("请输入8-20位的数字或英文密码");
            return;
        }
        // Created on first use and reused across attempts.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getActivity());
        }
        loadingDialog.show();
        // loginType is set to 4 for this flow before the presenter call.
        LoginResponseHandler.loginType = 4;
        ((PasswordLoginRequest) logic).login(phoneNumber, password);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Fields are cleared only after a deliberate exit; onResume resets the flag, so an
        // ordinary stop keeps them.
        if (backPressed) {
            phoneInput.setText("");
            passwordInput.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        backPressed = false;
    }

    @Override
    public void onBeforePop() {
        // Clears both fields whenever the fragment is about to be popped, whatever backPressed
        // holds.
        phoneInput.setText("");
        passwordInput.setText("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moe_password_login;
    }

    @Override
    public void onLogicCallback(UIGeter uig, int event) {
        // Runs for every event, handled or not, and skips the cancel once the fragment is
        // detached.
        if (loadingDialog != null && loadingDialog.isShowing() && isAdded()) {
            loadingDialog.cancel();
        }
        switch (event) {
            case 1:
                showToast(uig.getMessage());
                break;
            // Success stores login type "3" and reports ("1", "3"), unlike the SMS screen's "2"
            // values. It then opens MainActivity and finishes the host activity when one is
            // present.
            case 2:
                SharedPrefsUtil.putSharedString(getContext(), "moe_login_type", "3");
                MoeLoginActivity.LOGING_FROM = 1;
                ShareTracker.reportLogin("1", "3");
                showToast("登录成功");
                startActivity(new Intent(getActivity(), MainActivity.class));
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            // Uses the same source tag as the SMS login screen when opening the third-party login
            // dialog.
            case 3698:
                if(getActivity() != null && (getActivity() instanceof MoeLoginActivity)) {
                    ((MoeLoginActivity) getActivity()).showChoseThirdLoginDialog(uig, "FROM_MOBILE_PASSWD_LOGIN");
                }
                break;
        }
    }
}
