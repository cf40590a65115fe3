/*
 * Completes an account-and-password login by binding a phone number verified with an SMS code,
 * then closes with RESULT_OK for the caller. The static getIntent packs the credentials into
 * extras that onCreate reads back before wiring the inputs, whose text listeners enable the login
 * button only while the phone has 11 digits and a code is typed. The send button calls
 * sendSmsCode; success starts a 60-second countdown on a main-looper Handler, and three failure
 * states open an image-verification dialog. That dialog's result re-sends the SMS request with the
 * image code and shows a loading popup above it. submitBind passes account, password, phone and
 * code to UserHelper in a single call.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.verifycode.ImgVerifyCodeDialog;

/**
 * Implements the dialog listener so the image-verification dialog can hand its code and token back
 * through onImgVerifyCodeResult.
 */
public class BindPhoneLoginActivity extends BaseUIActivity implements View.OnClickListener, ImgVerifyCodeDialog.ImgVerifyCodeListener {

    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private Button sendCodeButton;
    private Button loginButton;

    private VerifyCodeProtocol smsProtocol;

    private String account;
    private String password;
    /**
     * Written only by the phone listener when the typed text is valid, so it keeps the last valid
     * number after the text becomes invalid.
     */
    private String phone;

    /**
     * Seconds shown on the send button. It drops by one each tick and is set back to 60 when the
     * button is re-enabled.
     */
    private int countdownSeconds = 60;
    private Handler countdownHandler;
    private Runnable countdownTask;
    /**
     * Set while a request is in flight so repeat taps are dropped. Each callback clears it unless
     * the activity is finishing.
     */
    private boolean sendingCode;
    private boolean loggingIn;

    private ImgVerifyCodeDialog imgVerifyHelper;
    private PopupWindow loadingPopup;

    /**
     * The extra keys must match the ones onCreate reads, including "passwd" for the password.
     */
    public static Intent getIntent(Context context, String account, String password) {
        Intent intent = new Intent(context, BindPhoneLoginActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("passwd", password);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_bind_phone_login_activity);
        setDisplayHomeAsUpEnabled(true);

        account = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("passwd");

        // Both credentials are needed for the later login call, so a missing one shows a toast and
        // finishes the activity.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToastShort("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u8f93\u5165\u5e10\u53f7\u5bc6\u7801");
            finish();
        }

        // Top-right "遇到问题" button
        TextView topRight = new TextView(this);
        topRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        topRight.setTextColor(getResources().getColor(R.color.fx_white));
        topRight.setPadding(0, 0, 30, 0);
        topRight.setText("\u9047\u5230\u95ee\u9898");
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setTopRightView(topRight);

        phoneInput = (FXInputEditText) findView(R.id.fx_phone_input);
        codeInput = (FXInputEditText) findView(R.id.fx_code_input);
        sendCodeButton = (Button) findView(R.id.fx_send_code_btn);
        loginButton = (Button) findView(R.id.fx_login_btn);

        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Stores a valid number in phone, which later feeds the SMS request and the bind call. The
        // login button is enabled only when a code is also present.
        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                boolean valid = isValidPhone(text);
                if (valid) {
                    phone = text;
                    // also enable login if code is not empty
                    if (!TextUtils.isEmpty(codeInput.getText())) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                boolean hasCode = !TextUtils.isEmpty(text);
                boolean validPhone = isValidPhone(phoneInput.getText());
                if (hasCode && validPhone) {
                    loginButton.setEnabled(true);
                } else {
                    // Disables the button only if it is currently enabled; an incomplete code or
                    // an invalid phone both land here.
                    if (loginButton.isEnabled()) {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void overrideEnterTransition() {
        overridePendingTransition(
                R.anim.fx_slide_right_in,
                R.anim.fx_slide_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(
                R.anim.fx_slide_left_in,
                R.anim.fx_slide_right_out);
        // Drops pending countdown ticks so countdownTask no longer updates the button after the
        // activity has closed.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_send_code_btn) {
            // A plain tap sends without an image code. The image-code path comes back through
            // onImgVerifyCodeResult.
            sendSmsCode(null, null);
        } else if (id == R.id.fx_login_btn) {
            submitBind();
        }
    }

    /**
     * Passing false disables the button, shows the remaining seconds and starts the countdown.
     * Passing true restores the idle look.
     */
    private void setSendCodeState(boolean enabled) {
        if (sendCodeButton == null) {
            return;
        }
        if (enabled) {
            // Reset so the next countdown starts from the full duration again
            countdownSeconds = 60;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
            sendCodeButton.setTextColor(getResources().getColor(R.color.fx3_default_primary_color));
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("\u91cd\u65b0\u83b7\u53d6" + countdownSeconds + "s");
            sendCodeButton.setTextColor(getResources().getColor(R.color.fx3_default_gray3));
            startCountdown();
        }
    }

    /**
     * The Handler and Runnable are created once and reused. Each call posts the task one second
     * ahead, and the task reposts itself until the count reaches zero: 60 is shown, then 59 after
     * one second, down to 1, and the tick that reaches 0 re-enables the button after 60 seconds.
     */
    private void startCountdown() {
        if (countdownHandler == null) {
            countdownHandler = new Handler(Looper.getMainLooper());
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        sendCodeButton.setText("\u91cd\u65b0\u83b7\u53d6" + countdownSeconds + "s");
                        countdownHandler.postDelayed(this, 1000);
                    } else {
                        setSendCodeState(true);
                    }
                }
            };
        }
        countdownHandler.postDelayed(countdownTask, 1000);
    }

    private void sendSmsCode(String imgCode, String imgToken) {
        // Checks the number currently typed. The phone listener keeps the stored number equal to
        // it whenever the typed text is valid.
        if (!isValidPhone(phoneInput.getText())) {
            showToastShort("\u8bf7\u8f93\u5165\u6709\u6548\u7684\u624b\u673a\u53f7");
            return;
        }
        if (smsProtocol == null) {
            smsProtocol = new VerifyCodeProtocol(this);
        }
        // Validation and lazy protocol creation come first, so an invalid number still gets its
        // toast while a request is already pending.
        if (sendingCode) {
            return;
        }
        sendingCode = true;

        // Sends the stored phone rather than rereading the input. The image code and token are
        // null unless the image dialog supplied them.
        smsProtocol.sendVerifyCode(phone, 2, imgCode, imgToken, new VerifyCodeProtocol.SendCodeCallback() {
            @Override
            public void onSendSuccess(int state, int code) {
                // A callback that arrives while the activity is finishing skips all UI work,
                // including clearing the flag.
                if (isFinishing()) return;
                sendingCode = false;
                showToastShort("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");
                dismissLoadingPopup();
                if (imgVerifyHelper != null) {
                    imgVerifyHelper.dismiss();
                }
                setSendCodeState(false);
            }

            @Override
            public void onSendFailure(int state, String errorMsg) {
                if (isFinishing()) return;
                sendingCode = false;
                String msg = !TextUtils.isEmpty(errorMsg) ? errorMsg : "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25";
                showToastShort(msg);
                // For these three states the image-verification dialog is shown. Its result leads
                // back to this method with an image code and token.
                if (state == 30709 || state == 20021 || state == 20020) {
                    showImgVerifyCode();
                }
                dismissLoadingPopup();
            }

            @Override
            public void onSendStart() {
                if (isFinishing()) return;
                // This path also clears the in-flight flag, shows the no-network toast and removes
                // the loading popup.
                sendingCode = false;
                showToastShort(R.string.no_network_tip_toast);
                dismissLoadingPopup();
            }
        });
    }

    private boolean isValidPhone(String phone) {
        // Requires exactly eleven digits and nothing else: "12345678901" passes, while
        // "1234567890" or "1234567890a" fails.
        return !TextUtils.isEmpty(phone) && phone.matches("^\\d{11}$");
    }

    private void submitBind() {
        if (loggingIn) {
            return;
        }
        // The phone is not rechecked here, because the login button is enabled only while the
        // typed number is valid.
        String code = codeInput.getText();
        if (TextUtils.isEmpty(code)) {
            showToastShort("\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801");
            return;
        }
        // Set before the request and shown by updateLoginButton, which disables the button with a
        // loading label.
        loggingIn = true;
        updateLoginButton(loggingIn);

        UserHelper.loginByAccountDetailed(this, account, password, null, null,
            phone, code, new LoginCallback() {
            @Override
            public void onSuccess(LoginUser loginUser) {
                if (isFinishing()) return;
                loggingIn = false;
                // Binding succeeded -- finish and return to caller
                setResult(android.app.Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String headText, String bodyText) {
                if (isFinishing()) return;
                loggingIn = false;
                // On failure only headText is shown, with a default message if it is empty.
                // bodyText is not used.
                String msg = !TextUtils.isEmpty(headText) ? headText : "\u767b\u5f55\u5931\u8d25";
                showToastShort(msg);
                updateLoginButton(loggingIn);
            }

            @Override
            public void onNetworkError() {
                if (isFinishing()) return;
                loggingIn = false;
                showToastShort(R.string.no_network_tip_toast);
                updateLoginButton(loggingIn);
            }
        });
    }

    /**
     * Leaving the loading state restores the label but re-enables the button only when both inputs
     * are still valid; otherwise it stays disabled.
     */
    private void updateLoginButton(boolean loading) {
        if (loading) {
            loginButton.setText("\u7ed1\u5b9a\u4e2d...");
            loginButton.setEnabled(false);
        } else {
            loginButton.setText("\u786e\u5b9a");
            boolean validPhone = isValidPhone(phoneInput.getText());
            boolean hasCode = !TextUtils.isEmpty(codeInput.getText());
            if (validPhone && hasCode) {
                loginButton.setEnabled(true);
            }
        }
    }

    private void showImgVerifyCode() {
        // One dialog instance is kept for the activity's lifetime and is shown again only when it
        // is hidden.
        if (imgVerifyHelper == null) {
            imgVerifyHelper = new ImgVerifyCodeDialog(this, this);
            imgVerifyHelper.show();
        } else if (!imgVerifyHelper.isShowing()) {
            imgVerifyHelper.show();
        }
    }

    @Override
    public void onImgVerifyCodeResult(String imgCode, String imgToken) {
        // Both values must be non-empty. Otherwise nothing is sent and no popup appears.
        if (!TextUtils.isEmpty(imgCode) && !TextUtils.isEmpty(imgToken)) {
            sendSmsCode(imgCode, imgToken);
            showLoadingPopup();
        }
    }

    private void showLoadingPopup() {
        // The popup appears only over a visible image dialog. It is created once with wrap-content
        // size, cannot take focus or touches, and is anchored to the bottom of the dialog's decor
        // view, raised by 20dp through the negative y offset.
        if (imgVerifyHelper != null && imgVerifyHelper.isShowing()) {
            if (loadingPopup == null) {
                loadingPopup = new SafePopupWindow(-2, -2);
                View view = View.inflate(this, R.layout.fx3_loading_toast_layout, null);
                loadingPopup.setContentView(view);
                loadingPopup.setFocusable(false);
                loadingPopup.setTouchable(false);
                loadingPopup.setOutsideTouchable(false);
                loadingPopup.setBackgroundDrawable(new BitmapDrawable());
            }
            Dialog dialog = imgVerifyHelper.getDialog();
            if (dialog != null) {
                loadingPopup.showAtLocation(dialog.getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, -DisplayUtils.dip2px(this, 20.0f));
            }
        }
    }

    /**
     * Called from every send callback, so the popup closes whether the resend succeeds, fails or
     * meets the no-network path.
     */
    private void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Turns off swipe-to-go-back for this screen.
        return false;
    }
}
