/*
 * Password reset screen that takes a phone number, a new password and an SMS code. Requesting a
 * code and submitting the reset both go through the ResetPasswordRequest presenter, whose results
 * arrive as numbered events in onLogicCallback. The countdown on the code button starts only when
 * the presenter reports the code as sent. Enter moves focus from phone to password to code, and
 * Enter in the code field submits like the reset button. The inherited backPressed flag, set by
 * the back-to-login link and cleared in onResume, decides whether onStop clears all three inputs.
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
import com.zaltatro.moe.login.presenter.ResetPasswordRequest;
import com.zaltatro.moe.login.helper.ProtocolChecker;
import com.zaltatro.moe.login.helper.TextCountDownTimer;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;

public class MoePasswordResetFragment extends BackHandleFragment {

    private String phoneNumber;

    private String newPassword;

    private String verificationCode;

    private EditText phoneInput, passwordInput, codeInput;

    private TextView getCodeButton, resetButton, toLoginView;

    /**
     * Created in addListeners, started on event 3 and cancelled in onDestroyView.
     */
    private TextCountDownTimer countDownTimer;

    private LoadingDialog2 loadingDialog;

    private LoginFragmentCallback loginListener;

    private View backView;

    private ProtocolChecker formChecker;

    @Override
    protected BaseLogic createLogic() {
        return createResetPresenter();
    }

    public static MoePasswordResetFragment newInstance(LoginFragmentCallback listener) {

        MoePasswordResetFragment fragment = new MoePasswordResetFragment();
        fragment.setLoginListener(listener);
        return fragment;
    }

    protected ResetPasswordRequest createResetPresenter() {
        return new ResetPasswordRequest(tag, this);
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
    public void onStop() {
        super.onStop();
        // All three fields are cleared only after a deliberate exit; an ordinary stop keeps them
        // because onResume resets the flag.
        if (backPressed) {
            phoneInput.setText("");
            passwordInput.setText("");
            codeInput.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        backPressed = false;
    }

    @Override
    public void onDestroyView() {
        // Stopped together with the view, since the timer updates getCodeButton, which belongs to
        // that view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void bindViews(View rootView) {
        backView = rootView.findViewById(R.id.kan_qiu_btn);
        phoneInput = rootView.findViewById(R.id.phone_number);
        passwordInput = rootView.findViewById(R.id.et_password);
        codeInput = rootView.findViewById(R.id.verification_code);
        getCodeButton = rootView.findViewById(R.id.get_verification_code);
        resetButton = rootView.findViewById(R.id.tv_reset_password);
        toLoginView = rootView.findViewById(R.id.tv_to_login);
        formChecker = new ProtocolChecker(rootView);
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void addListeners() {
        // Built here and started only from onLogicCallback on event 3; the two values are 60 *
        // 1000 = 60000 and 1000.
        countDownTimer = new TextCountDownTimer(getCodeButton, 60 * 1000, 1000);
    }

    @Override
    protected void beginAction() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity());
            }
        });
        toLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag before going back makes the following onStop clear the form.
                backPressed = true;
                getActivity().onBackPressed();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the phone into a local, so the phoneNumber field keeps the value from the
                // last reset attempt.
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!StringUtils.isPhoneNumber((CharSequence) phone)) {
                    showToast(getString(R.string.reg_err_num_valid));
                    return;
                }
                // Focus moves to the code field at once, but the countdown waits for event 3 from
                // the presenter.
                codeInput.requestFocus();
                ((ResetPasswordRequest) logic).requestCaptcha(phone);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
            }
        });
        phoneInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter here only moves focus to the password field, and returning true consumes
                // the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter in the password field moves on to the code field instead of
                    // submitting.
                    codeInput.requestFocus();
                    return true;
                }
                return false;
            }
        });
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter in the last field submits the same way as the reset button.
                    doReset();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Validation runs in order: agreement, non-empty phone, phone format, new password of 8 to 20
     * characters inclusive, then a non-empty code. The first failure toasts and returns. A valid
     * number with a 6-character password, for example, stops at the length check even when the
     * code is filled in.
     */
    private void doReset() {
        if (!formChecker.checkAgreed()) {
            return;
        }
        phoneNumber = phoneInput.getText().toString();
        newPassword = passwordInput.getText().toString();
        verificationCode = codeInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入手机号");
            return;
        }
        if (!StringUtils.isPhoneNumber((CharSequence) phoneNumber)) {
            showToast(getString(R.string.reg_err_num_valid));
            return;
        }
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 8 || newPassword.length() > 20) {
            showToast("请输入8-20位的数字或英文密码");
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            showToast("请输入验证码");
            return;
        }
        // Created on first use and reused for later attempts.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getActivity());
        }
        loadingDialog.show();
        // 这个地方是用户修改密码的接口
        ((ResetPasswordRequest) logic).resetPassword(phoneNumber, newPassword, verificationCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moe_reset_password;
    }

    @Override
    public void onLogicCallback(UIGeter uig, int event) {
        // Closed for every event before it is dispatched.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        switch (event) {
            // Events 1 and 4 show the presenter's message.
            case 1:
            case 4:
                showToast(uig.getMessage());
                break;
            // Event 2 is success. After the toast it goes back the same way as the to-login link,
            // but backPressed is not set, so onStop keeps the fields.
            case 2:
                showToast("密码重置成功");
                getActivity().onBackPressed();
                break;
            // Event 3 confirms the code was sent and only then starts the countdown on the code
            // button.
            case 3:
                showToast("验证码发送成功");
                countDownTimer.start();
                break;
        }
    }

    @Override
    public void onBeforePop() {

    }
}
