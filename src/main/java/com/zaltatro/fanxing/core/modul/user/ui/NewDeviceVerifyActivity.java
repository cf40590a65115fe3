/*
 * Runs the second login step for a phone that must be verified: the user asks for an SMS code,
 * types it and logs in with it. The phone and account arrive as intent extras. If the SMS request
 * fails with code 30709, a dialog asks for a picture code, and the typed text and the picture's
 * key go with a repeated SMS request. A successful send starts a 30-second countdown, and
 * canRequestSms blocks new requests until it ends. A login failure with 34175 opens an account
 * picker, which retries login with the chosen user id.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.TextWatcherUtils;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.helper.RecentUserHelper;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.ImgVerifyCodeProtocol;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.multiaccount.MultiAccountDialog;

/**
 * 异地设备登录验证Activity
 */
public class NewDeviceVerifyActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Countdown length in seconds; startCountdown resets countdown to this value before each run.
     */
    private static int COUNTDOWN_SECONDS = 30;

    /**
     * Intent extra keys read in onCreate; callers must put the phone, account and password hash
     * under these names.
     */
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PWDMD = "pwdmd";

    private String mobile;
    private String account;
    private String passwordMd5;

    private TextView smsRequestButton;
    private Button loginButton;
    private EditText smsCodeInput;
    private EditText identifyCodeInput;
    private Dialog smsVerifyDialog;
    /**
     * Last loaded picture code; its key is sent with the typed text, so it has to belong to the
     * image now shown.
     */
    private ImgVerifyCode verifyCode;

    private VerifyCodeProtocol smsRequest;
    private ImgVerifyCodeProtocol pictureVerifyRequest;
    /**
     * Set while a picture-code request is in flight, so repeated taps on the image do not start
     * overlapping requests.
     */
    private boolean pictureVerifyLoading;
    /**
     * Set while an SMS request is in flight; each callback clears it so the next request can go
     * out.
     */
    private boolean smsSending;
    private PopupWindow loadingPopup;

    private MultiAccountDialog multiAccountDialogHelper;

    private ImageView verifyCodeImage;
    /**
     * False from a successful send until the countdown reaches zero; requestSmsCode does nothing
     * while it is false.
     */
    private boolean canRequestSms = true;
    private int countdown = COUNTDOWN_SECONDS;

    private Handler handler;
    private Runnable countdownRunnable;

    /**
     * Enables the login button only while the SMS code field has text, and disables it as soon as
     * the field is emptied.
     */
    private TextWatcherUtils.SimpleTextWatcher smsCodeWatcher = new TextWatcherUtils.SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                loginButton.setEnabled(false);
            } else if (!loginButton.isEnabled()) {
                loginButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_new_devide_verify_activity);
        setDisplayHomeAsUpEnabled(true);

        mobile = getIntent().getStringExtra(KEY_MOBILE);
        account = getIntent().getStringExtra(KEY_ACCOUNT);
        passwordMd5 = getIntent().getStringExtra(KEY_PWDMD);
        // Shows the last four characters, e.g. 13800001234 gives 1234; an empty value, or one that
        // already contains '*', is shown unchanged.
        String phoneLast4nums = mobile;
        if (!TextUtils.isEmpty(mobile) && !mobile.contains("*")) {
            phoneLast4nums = mobile.substring(mobile.length() - 4);
        }
        TextView tipText = (TextView) findViewById(R.id.fx_new_device_verify_tip);
        tipText.setText(getString(R.string.fx_new_device_verify_tip, phoneLast4nums));

        smsRequestButton = (TextView) findViewAndClick(R.id.fx_request_sms_verify_code, this);
        loginButton = (Button) findViewAndClick(R.id.fx_login, this);

        smsCodeInput = (EditText) findViewById(R.id.fx_sms_verify_code_input);
        smsCodeInput.addTextChangedListener(smsCodeWatcher);
    }

    @Override
    public void onClick(View v) {
        // Taps either request an SMS without a picture code, log in with no chosen account (0), or
        // reload the picture inside the dialog.
        if (v.getId() == R.id.fx_request_sms_verify_code) {
            requestSmsCode(null, null);
        } else if (v.getId() == R.id.fx_login) {
            login(0);
        } else if (v.getId() == R.id.fx_verify_code_img) {
            requestImgVerifyCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its runnable does not touch views after destruction; the handler
        // exists only after the first successful send.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        dismissVerifyDialog();
        smsCodeInput.removeTextChangedListener(smsCodeWatcher);

        MultiAccountDialog.dismiss(multiAccountDialogHelper);
    }

    /**
     * verifyCode and verifyKey are null for a plain request and hold the typed picture code and
     * its key when called from the dialog.
     */
    private void requestSmsCode(String verifyCode, String verifyKey) {
        if (smsRequest == null) {
            smsRequest = new VerifyCodeProtocol(this);
        }
        // Drops the call while a request is pending or while the countdown still runs.
        if (smsSending || !canRequestSms) {
            return;
        }
        smsSending = true;

        smsRequest.sendVerifyCodeWithName(mobile, 5,
                verifyCode, verifyKey, account, new VerifyCodeProtocol.SendCodeCallback() {
                    @Override
                    public void onSendSuccess(int bizErrorCode, int leaveSec) {
                        smsSending = false;
                        canRequestSms = false;

                        if (!isFinishing()) {
                            startCountdown();
                            dismissVerifyDialog();
                            dismissLoadingToast();
                        }
                    }

                    @Override
                    public void onSendStart() {
                        smsSending = false;
                        if (!isFinishing()) {
                            ToastUtils.showToast(NewDeviceVerifyActivity.this, "请检查你的网络", Gravity.CENTER);
                            dismissLoadingToast();
                        }
                    }

                    @Override
                    public void onSendFailure(int bizErrorCode, String errorMessage) {
                        smsSending = false;
                        if (!isFinishing()) {
                            // 30709 opens the picture-code dialog; 20020 and 20021 load a new
                            // picture and clear the typed text; any other code closes the dialog
                            // and shows the server message.
                            if (bizErrorCode == 30709) {
                                showVerifyDialog();
                            } else if (bizErrorCode == 20021
                                    || bizErrorCode == 20020) {
                                requestImgVerifyCode();
                                if (identifyCodeInput != null) {
                                    identifyCodeInput.setText("");
                                }
                            } else {
                                dismissVerifyDialog();
                                ToastUtils.showToast(NewDeviceVerifyActivity.this, errorMessage, Gravity.CENTER);
                            }
                        }
                        // Runs even while finishing, so the loading popup is not left on screen.
                        dismissLoadingToast();
                    }
                });

    }

    /**
     * Loads a picture code for the dialog; verifyCodeImage exists only after createVerifyDialog,
     * so the image is drawn only once the dialog has been built.
     */
    private void requestImgVerifyCode() {
        if (pictureVerifyRequest == null) {
            pictureVerifyRequest = new ImgVerifyCodeProtocol();
        }
        if (pictureVerifyLoading) {
            return;
        }
        pictureVerifyLoading = true;

        pictureVerifyRequest.requestImgVerifyCode("SmsCheckCode",
                new ImgVerifyCodeProtocol.ImgVerifyCodeCallback() {
                    @Override
                    public void onCodeLoaded(ImgVerifyCode verifyCode) {
                        pictureVerifyLoading = false;
                        // Stored before the UI checks, so the key sent later matches the newest
                        // loaded picture.
                        NewDeviceVerifyActivity.this.verifyCode = verifyCode;
                        if (!isFinishing() && verifyCodeImage != null) {
                            verifyCodeImage.setImageBitmap(verifyCode.mVerifyCode);
                            identifyCodeInput.setText("");
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        pictureVerifyLoading = false;
                        // A failure shows an error image; tapping it calls this method again.
                        if (!isFinishing() && verifyCodeImage != null) {
                            verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                        }
                    }

                    @Override
                    public void onNotConnected() {
                        pictureVerifyLoading = false;
                        if (!isFinishing()) {
                            ToastUtils.showToast(NewDeviceVerifyActivity.this, "请检查你的网络", Gravity.CENTER);
                        }
                    }
                });
    }

    /**
     * selectedUserId is 0 for a normal login and the id picked in the account picker on a retry;
     * the button stays disabled until a callback restores it.
     */
    private void login(final long selectedUserId) {
        if (TextUtils.isEmpty(smsCodeInput.getText())) {
            return;
        }
        final String verifyCode = smsCodeInput.getText().toString();

        loginButton.setEnabled(false);
        UserHelper.loginByPhone(this, mobile, verifyCode, true, selectedUserId, new LoginCallback() {
            @Override
            public void onSuccess(LoginUser loginUser) {
                restoreLoginButton();
                RecentUserHelper.saveRecentUser(account, null);

                // Only a retry from the account picker is counted as a multi-account login
                // success.
                if (selectedUserId > 0) {
                    StatisticsReporter.onEvent("dk_login_many_login_success");
                }
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String username) {
                // Nothing is updated once the activity is invalid, and that includes restoring the
                // button.
                if (isActivityInvalid()) {
                    return;
                }
                if (errorCode == 20020) {
                    ToastUtils.showToast(getActivity(), "验证码失效");
                } else if (errorCode == 20021) {
                    ToastUtils.showToast(getActivity(), "验证码错误");
                } else if (errorCode == 34175) {
                    // Opens the account picker, handing over the previous helper; picking an
                    // account calls login again with that id.
                    multiAccountDialogHelper = MultiAccountDialog.showForUsername(getActivity(),
                            multiAccountDialogHelper, username, mobile,
                            new MultiAccountDialog.OnAccountSelectedListener() {
                                @Override
                                public void onAccountSelected(long userId) {
                                    login(userId);
                                }
                            });
                }
                restoreLoginButton();
            }

            @Override
            public void onNetworkError() {
                restoreLoginButton();
            }

            // Re-enables the button only if the code field still has text, which matches the text
            // watcher's rule.
            private void restoreLoginButton() {
                if (!isFinishing()) {
                    if (!TextUtils.isEmpty(smsCodeInput.getText())) {
                        loginButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * The dialog is created once; a new picture is requested only when the dialog goes from hidden
     * to shown, so a dialog already on screen keeps its image.
     */
    private void showVerifyDialog() {
        if (smsVerifyDialog == null) {
            createVerifyDialog();
            smsVerifyDialog.show();
            requestImgVerifyCode();
        } else if (!smsVerifyDialog.isShowing()) {
            smsVerifyDialog.show();
            requestImgVerifyCode();
        }
        if (identifyCodeInput != null) {
            // The keyboard request is posted on the input with a 100 ms delay, so it runs after
            // the show call above.
            identifyCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showSoftInput(getActivity(), identifyCodeInput);
                }
            }, 100);
        }
    }

    private void dismissVerifyDialog() {
        if (smsVerifyDialog != null && smsVerifyDialog.isShowing()) {
            smsVerifyDialog.dismiss();
        }
    }

    /**
     * Builds the picture-code dialog once and keeps its input and image in fields for later
     * callbacks.
     */
    private void createVerifyDialog() {
        smsVerifyDialog = new ThemedDialog(this, R.style.Fanxing_Custom_Dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.fx_identify_code_dialog, null);
        Window dialogWindow = smsVerifyDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.fx_dialog_show_fade);
        // Removes the window padding and fixes the width at 275 dp in pixels, with the height
        // following the content.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtils.dip2px(this, 275.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        smsVerifyDialog.setContentView(dialogView);
        smsVerifyDialog.setCancelable(true);

        identifyCodeInput = (EditText) dialogView.findViewById(R.id.fx_identify_code_input);
        verifyCodeImage = (ImageView) dialogView.findViewById(R.id.fx_verify_code_img);
        // Image taps go to onClick, which reloads the picture code.
        verifyCodeImage.setOnClickListener(this);
        View okButton = dialogView.findViewById(R.id.fx_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(identifyCodeInput.getText())) {
                    // If no picture has loaded yet, an empty key goes with the typed text.
                    String key = verifyCode != null ? verifyCode.mVerifyKey : "";
                    requestSmsCode(identifyCodeInput.getText().toString(), key);
                    showLoadingToast();
                } else {
                    ToastUtils.showToast(NewDeviceVerifyActivity.this, "请输入验证码", Gravity.CENTER);
                }
            }
        });

        View cancelButton = dialogView.findViewById(R.id.fx_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsVerifyDialog.dismiss();
            }
        });

        // Every dismissal, whether by cancel, the back key or a successful send, clears the typed
        // picture code.
        smsVerifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                identifyCodeInput.setText("");
            }
        });
    }

    /**
     * Handler and runnable are made once and reused; each call resets the count to 30 and posts
     * the runnable at once.
     */
    private void startCountdown() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each run counts down by one and reposts itself a second later, so the button
                    // shows 29 down to 0; the run after 0 restores the text and allows requests
                    // again, about 30 s after the start.
                    if (countdown > 0) {
                        countdown--;
                        smsRequestButton.setText(getString(R.string.fx_request_sms_verify_code_again, countdown));
                        smsRequestButton.setEnabled(false);
                        handler.postDelayed(this, 1000);
                    } else {
                        smsRequestButton.setText(getString(R.string.fx_regpho_btn_getcode_text));
                        smsRequestButton.setEnabled(true);
                        canRequestSms = true;
                    }
                }
            };
        }
        countdown = COUNTDOWN_SECONDS;
        handler.post(countdownRunnable);
    }

    private void showLoadingToast() {
        // Built once; it cannot take focus or touches, so the dialog beneath stays usable.
        if (loadingPopup == null) {
            loadingPopup = new SafePopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            View view = View.inflate(getActivity(), R.layout.fx3_loading_toast_layout, null);
            loadingPopup.setContentView(view);
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }

        // Shown only while the dialog exists, anchored to the bottom of the dialog window with a
        // 20 dp offset.
        if (loadingPopup != null && !loadingPopup.isShowing() && smsVerifyDialog != null) {
            loadingPopup.showAtLocation(smsVerifyDialog.getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, -DisplayUtils.dip2px(getActivity(), 20.0F));
        }
    }

    private void dismissLoadingToast() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

}
