/*
 * Implements the phone-number registration screen, where the user enters a phone number, a
 * password and a verification code. The code button checks the phone number, starts a 60-second
 * countdown on itself and asks the RegPassRequest presenter for a captcha. Registering checks all
 * three fields in turn, shows a loading dialog and calls regPass. Every presenter reply comes back
 * through onLogicCallback, which closes the dialog and then moves on to the next signup step,
 * shows a toast, or does nothing, depending on the callback id. The inputs are cleared before the
 * fragment is popped, or on stop after the user switched to the login chooser.
 */
package com.zaltatro.moe.login.fragment;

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
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.login.BackHandleFragment;
import com.zaltatro.moe.login.LoginFragmentCallback;
import com.zaltatro.moe.login.helper.TextCountDownTimer;
import com.zaltatro.moe.login.presenter.RegPassRequest;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class MoeRegFragment extends BackHandleFragment {
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView toLoginView;
    private TextView getCodeButton;
    private TextView regButton;
    private View backView;

    private LoginFragmentCallback navigator;
    /**
     * These three values are captured when a registration is attempted, so callback id 2 forwards
     * exactly what was submitted, even if the inputs change while the request is in flight.
     */
    private String phone;
    private String password;
    private String verifyCode;
    /**
     * The timer is created in initViews and cancelled in onDestroyView.
     */
    private TextCountDownTimer verifyTimer;
    /**
     * The dialog is created lazily on the first registration attempt, then reused and closed on
     * every logic callback.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    protected BaseLogic createLogic() {
        return createRegPresenter();
    }

    /**
     * This is protected so that a subclass can supply its own RegPassRequest. Callers in this
     * class cast logic to RegPassRequest, so whatever createLogic returns must stay of that type.
     */
    protected RegPassRequest createRegPresenter() {
        return new RegPassRequest(getSourcePath(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moe_phone_reg;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews(View view) {
        backView = view.findViewById(R.id.back_iv);
        phoneInput = (EditText) view.findViewById(R.id.phone_number);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        codeInput = (EditText) view.findViewById(R.id.verification_code);
        getCodeButton = (TextView) view.findViewById(R.id.get_verification_code);
        regButton = (TextView) view.findViewById(R.id.tv_reg);
        toLoginView = (TextView) view.findViewById(R.id.tv_to_login);
    }

    @Override
    protected void initViews() {
        // The countdown runs 60 * 1000 = 60000 ms in 1000 ms ticks, which gives 60 ticks shown on
        // getCodeButton.
        verifyTimer = new TextCountDownTimer(getCodeButton, 60 * 1000L, 1000L);

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void addListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before navigating back, because getActivity() may already
                // be null and hiding does not depend on the null check below.
                hideKeyboard(getActivity());
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        toLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag tells onStop to wipe the inputs once the fragment leaves for the
                // login-style chooser; onResume clears it again.
                backPressed = true;
                if (navigator != null)
                    navigator.showChooseLoginStyle();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local phone shadows the field of the same name, so requesting a code does
                // not change the phone value that attemptRegister later stores.
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!StringUtils.isPhoneNumber(phone)) {
                    showToast(getString(R.string.reg_err_num_valid));
                    return;
                }
                // Focus moves to the code input and the countdown starts before the request is
                // sent. The button stays counting down whatever the captcha result is, and
                // callback id 3 only shows a toast.
                codeInput.requestFocus();
                verifyTimer.start();
                ((RegPassRequest) logic).requestCaptcha(phone);
            }
        });
        // The 1000 ms debounce keeps rapid taps from sending more than one registration.
        regButton.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                attemptRegister();
            }
        });

        // Enter moves focus along phone, then password, then code, and Enter in the code field
        // submits. Acting only on ACTION_DOWN keeps the matching ACTION_UP from firing a second
        // time, and returning true consumes the key.
        phoneInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    codeInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // The inputs are cleared only if the user went to the login chooser during this visit. A
        // plain stop, such as backgrounding the app, keeps what was typed.
        if (backPressed) {
            phoneInput.setText("");
            passwordInput.setText("");
            codeInput.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset on every resume, so it only reflects navigation made while the
        // fragment is visible.
        backPressed = false;
    }

    @Override
    public void onDestroyView() {
        // The countdown is cancelled so that it stops updating getCodeButton once the view is torn
        // down.
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onBeforePop() {
        // Unlike onStop, this always clears the inputs, whatever backPressed holds.
        phoneInput.setText("");
        passwordInput.setText("");
        codeInput.setText("");
    }

    /**
     * The checks run in order, and the first failure shows a toast and returns, so each attempt
     * shows at most one message. The values are stored in fields for use in onLogicCallback.
     */
    private void attemptRegister() {
        phone = phoneInput.getText().toString();
        password = passwordInput.getText().toString();
        verifyCode = codeInput.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.reg_err_num_valid));
            return;
        }

        // Only the password length is checked, and 8 to 20 is inclusive. For example, 7 characters
        // fail, 8 and 20 pass, and 21 fail.
        if (TextUtils.isEmpty(password) ||
                (password.length() < 8 || password.length() > 20)) {
            showToast("请输入8-20位的数字或英文密码");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getActivity());
        }
        // The dialog stays up until onLogicCallback closes it.
        loadingDialog.show();
        ((RegPassRequest) logic).regPass(phone, password, verifyCode);
    }


    @Override
    public void onLogicCallback(UIGeter uiGeter, int logicCallbackId) {
        // The dialog is closed for every callback id, including ids the switch below ignores.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        switch (logicCallbackId) {
            // Id 2 moves on to fill-info step one, passing the two strings from the result
            // together with the phone, code and password saved by attemptRegister.
            case 2:
                if (navigator != null)
                    navigator.showFillInfoStep1(uiGeter.getStr1(), uiGeter.getStr2(), phone, verifyCode, password);
                break;
            // Ids 1 and 4 both show the message carried by the result.
            case 1:
            case 4:
                showToast(uiGeter.getMessage());
                break;
            case 3:
                showToast("验证码发送成功");
                break;
            // Any other id does nothing beyond closing the dialog above.
            default:
        }
    }
}
