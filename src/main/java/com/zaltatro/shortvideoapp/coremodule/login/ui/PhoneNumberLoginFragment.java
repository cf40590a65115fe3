/*
 * Handles login by phone number and SMS code. Tapping get-code first asks the server whether the
 * number has an account, then requests a login code (type 5) or a registration code (type 1) and
 * stores that type in loginType. A successful send starts a 30-second countdown in
 * CountdownHandler that keeps the get-code button disabled, and asks FxMobileHelper to fill in the
 * code when the SMS arrives. Submitting routes by loginType: type 1 checks the code and then
 * registers, and any other type logs in directly, showing a multi-account picker on one error
 * code. Certain send errors open an image captcha dialog whose answer resends the request.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.Space;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.FxMobileHelper;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.UsernameCheckProtocol;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.multiaccount.MultiAccountDialog;
import com.zaltatro.shortvideoapp.coremodule.login.verifycode.ImgVerifyCodeDialog;

import java.lang.ref.WeakReference;

/**
 * Description: 手机号登录
 */
public class PhoneNumberLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Editing this field clears codeInput, so a filled-in code always belongs to the number now
     * shown.
     */
    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private Button getCodeButton;
    private Button loginButton;
    private Space seizeSpace;
    /**
     * Checks the number and code formats and listens for incoming SMS codes; built in onCreate and
     * released in onDetach.
     */
    private FxMobileHelper mobileHelper;
    /**
     * Message codes for CountdownHandler; sendCodeRequest posts the literal 1, which is
     * WHAT_DISABLE_GET_CODE_BTN and starts the countdown.
     */
    private static final int WHAT_SHOW_TIME_ON_GET_CODE = -1;
    private static final int WHAT_ENABLE_GET_CODE_BTN = 0;
    private static final int WHAT_DISABLE_GET_CODE_BTN = 1;
    private static final int WHAT_UPDATE_GET_CODE_TIME = 2;
    private CountdownHandler countdownHandler;
    private Dialog loadingDialog;
    private ImgVerifyCodeDialog imgVerifyCodeDialog;
    /**
     * The captcha dialog is built once, and its listener reads these two fields rather than
     * captured parameters, so a reused dialog resends for the latest number and code type.
     */
    private String imgVerifyPhone;
    private int imgVerifyType;
    /**
     * Stays -1 until an account check returns, and submitLogin ignores taps while it is -1, so
     * login needs a prior code request.
     */
    private int loginType = -1;  //1 新账号注册验证码, 5 已有账号登录验证码
    /**
     * Returned by MultiAccountDialog.show and passed back to it on the next show, then dismissed
     * in onDetach.
     */
    private MultiAccountDialog multiAccountHelper; //双开选择器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created here, before any view exists, so the click handlers can rely on
        // them.
        mobileHelper = new FxMobileHelper(getActivity());
        countdownHandler = new CountdownHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sv_phone_number_login_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Fires on every change to visible, so paging back to this fragment reports the event
            // again.
            StatisticsReporter.onEvent("dk_login_phone_show");
        }
    }

    private void initViews(View view) {
        // Tapping the background is wired to hide the keyboard in onClick.
        setClickListener(view, R.id.sv_phone_number_login_root_layout, this);
        phoneInput = (FXInputEditText) findView(view, R.id.sv_main_login_phone_number_input_layout);
        codeInput = (FXInputEditText) findView(view, R.id.sv_main_login_identifycode_input_layout);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = (Button) findView(view, R.id.sv_main_login_get_code_btn);
        loginButton = (Button) findView(view, R.id.sv_main_login_sure_btn);
        seizeSpace = (Space) findView(view, R.id.sv_phone_number_seize_space);
        // dip2px converts 80dp to pixels for this device before it is applied as the spacer
        // height.
        seizeSpace.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 80.0F);
        setClickListener(view, R.id.sv_main_login_sure_btn, this);
        setClickListener(view, R.id.sv_main_login_get_code_btn, this);
        // The login button is meant to be enabled only while both fields are non-empty: each
        // listener checks its own text and then the other field.
        this.phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                codeInput.setText("");
                if (text.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    if (codeInput.getText().length() > 0) {
                        loginButton.setEnabled(true);
                    }
                }
            }
        });
        this.codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    if (phoneInput.getText().length() > 0) {
                        loginButton.setEnabled(true);
                    }
                }
            }
        });


        phoneInput.getEditText().setPadding(0, 0, 0, 0);
        codeInput.getEditText().setPadding(0, 0, 0, 0);

        // Focus and the keyboard are only requested when the fragment is already visible, so a
        // page created off-screen does not raise the keyboard.
        if (getUserVisibleHint()) {
            phoneInput.setFocusable(true);
            DisplayUtils.showSoftInput(getContext(), phoneInput);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch first calls LoginChecker.check(), and a false result makes the click do
        // nothing.
        int i = v.getId();
        if (i == R.id.sv_main_login_sure_btn) {
            if (!LoginChecker.check()) return;
            doLogin();

        } else if (i == R.id.sv_main_login_get_code_btn) {
            if (!LoginChecker.check()) return;
            getVerifyCode();

        } else if (i == R.id.sv_phone_number_login_root_layout) {
            if (!LoginChecker.check()) return;
            DisplayUtils.hideSoftInput(getActivity());

        }
    }

    /**
     * Both values are trimmed before checking; a failed number or code check ends here without a
     * request.
     */
    private void doLogin() {
        String phoneNumber = phoneInput.getText().trim();
        String identifyCode = codeInput.getText().trim();

        // 验证手机号、验证码
        if (!mobileHelper.checkPhoneNumber(phoneNumber)) {
            return;
        }

        if (!mobileHelper.isMobileCodeValid(identifyCode)) {
            return;
        }

        submitLogin(phoneNumber, identifyCode);
    }

    //获取验证码
    private void getVerifyCode() {
        final String phoneNumber = phoneInput.getText().trim();
        if (!mobileHelper.checkPhoneNumber(phoneNumber)) {
            return;
        }
        // The loading dialog covers the async account check; every callback of that check
        // dismisses it.
        showLoadingDialog();
        requestSmsCode(phoneNumber);
    }


    private void requestSmsCode(final String phoneNumber) {
        //检验账号是否存在
        UsernameCheckProtocol procotol = new UsernameCheckProtocol(getActivity());
        procotol.checkAccount(phoneNumber, 2, new UsernameCheckProtocol.UsernameCheckCallback() {
            @Override
            public void onResult(boolean exist) {
                //走到这里，结果已经有了，不需要挂起界面了。
                dismissLoadingDialog();
                if (exist) {
                    //账号存在发送短信验证码
                    loginType = 5;
                    sendCodeRequest(phoneNumber, loginType, null, null);
                } else {
                    //账号不存在发送注册验证码
                    loginType = 1;
                    sendCodeRequest(phoneNumber, loginType, null, null);
                }
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), errorMsg);
            }

            @Override
            public void onLoginRequired() {
                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), R.string.fx_common_user_modul_no_network);
            }
        });

    }

    /**
     * Sends nothing when the fragment is no longer alive or has no context. The image code and
     * uuid are null on the first request and are filled in only by a captcha retry.
     */
    private void sendCodeRequest(final String phoneNumber, final int requestCodeType, final String imgVerifyCode, String uuid) {
        if (isAlive && getContext() != null) {
            new VerifyCodeProtocol(getContext()).sendVerifyCode(phoneNumber, requestCodeType, imgVerifyCode, uuid, new VerifyCodeProtocol.SendCodeCallback() {
                @Override
                public void onSendSuccess(int type, int ttl) {
                    if (isActivityGone()) {
                        return;
                    }
                    // Reassigned from the request itself so a captcha resend keeps loginType
                    // matched to the code actually sent.
                    loginType = requestCodeType;
                    dismissLoadingDialog();
                    dismissImgVerifyCode();
                    // Message 1 disables the get-code button and starts the countdown ticks.
                    countdownHandler.sendEmptyMessage(1);

                    if (mobileHelper != null) {
                        mobileHelper.listenForSmsCode(countdownHandler, new FxMobileHelper.SmsCodeCallback() {
                            @Override
                            public void onSmsCodeReceived(String code) {
                                // Guarded because the SMS may arrive after the views are gone.
                                if (codeInput != null) {
                                    codeInput.setText(code);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSendFailure(int errCode, String errorMsg) {
                    if (isActivityGone()) {
                        return;
                    }
                    // These three codes open the captcha dialog; the error toast below is still
                    // shown as well.
                    if (errCode == 30709 || errCode == 20021 || errCode == 20020) {
                        //显示验证码图片
                        showImgVerifyCode(phoneNumber, requestCodeType);
                    }
                    dismissLoadingDialog();
                    String errorMsgValue = errorMsg;
                    if (TextUtils.isEmpty(errorMsg)) {
                        // Fallback when the server gives no text, e.g. errCode 500 gives
                        // "获取验证码失败(错误码500)".
                        errorMsgValue = "获取验证码失败(错误码" + errCode + ")";
                    }
                    ToastUtils.showToast(getActivity(), errorMsgValue);
                }

                @Override
                public void onSendStart() {
                    if (isActivityGone()) {
                        return;
                    }
                    dismissLoadingDialog();
                    ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
                }
            });
        }
    }

    /**
     * The dialog is created lazily on the first call; later calls only show it again if it is
     * hidden, and update the fields its listener reads.
     */
    private void showImgVerifyCode(final String phoneNumber, final int type) {
        imgVerifyPhone = phoneNumber;
        imgVerifyType = type;
        if (imgVerifyCodeDialog == null) {
            imgVerifyCodeDialog = new ImgVerifyCodeDialog(getActivity(), new ImgVerifyCodeDialog.ImgVerifyCodeListener() {
                @Override
                public void onImgVerifyCodeResult(String imgVerifyCode, String uuid) {
                    // A result missing either the typed code or the uuid is ignored and no request
                    // is sent.
                    if (!TextUtils.isEmpty(imgVerifyCode) && !TextUtils.isEmpty(uuid)) {

                        sendCodeRequest(imgVerifyPhone, imgVerifyType, imgVerifyCode, uuid);
                        // Shown after the request starts; the send callbacks dismiss it.
                        showLoadingDialog();
                    }
                }
            });
            imgVerifyCodeDialog.show();
        } else {
            if (!imgVerifyCodeDialog.isShowing()) {
                imgVerifyCodeDialog.show();
            }
        }
    }

    /**
     * Called on a successful send, so the captcha closes once a code is on its way.
     */
    private void dismissImgVerifyCode() {
        if (imgVerifyCodeDialog != null) {
            imgVerifyCodeDialog.dismiss();
        }
    }

    private void submitLogin(String phoneNumber, String identifyCode) {
        if (loginType == -1) return;

        showLoadingDialog();
        // Type 1 (the account did not exist) goes through code check and registration; any other
        // type, in practice 5, logs in directly.
        if (loginType == 1) {
            loginByMobileCode(phoneNumber, identifyCode);
        } else {
            fastLogin(phoneNumber, identifyCode);
        }
    }

    private void fastLogin(final String phoneNumber, final String code) {
        // Passes user id 0, so the multi-account success event in loginRequest is not reported.
        loginRequest(phoneNumber, code, 0L);
    }

    private void loginRequest(final String phoneNumber, final String code, final long user_id) {
        UserHelper.loginByPhone(getActivity(), phoneNumber, code, false, user_id, new LoginCallback() {
            @Override
            public void onSuccess(LoginUser loginUser) {
                if (isActivityGone()) {
                    return;
                }
                SharedPreferencesUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY",
                        "LAST_FAST_LOGIN_VALUE");

                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), "登录成功");

                // A positive id only comes from the multi-account picker's retry, so this event
                // counts only those logins.
                if (user_id > 0) {
                    StatisticsReporter.onEvent("dk_login_many_login_success");
                }
                // Closing the host activity ends the login flow after a successful login.
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String encryptUserid) {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                // On 34175 the picker opens with the encrypted user id; choosing an account calls
                // loginRequest again with the same number and code plus the chosen id, and that
                // call handles its result the same way.
                if (errorCode == 34175) {
                    //多开
                    multiAccountHelper = MultiAccountDialog.show(getActivity(), multiAccountHelper, encryptUserid, new MultiAccountDialog.OnAccountSelectedListener() {
                        @Override
                        public void onAccountSelected(long user_id) {
                            //登录带上user_id重新请求
                            loginRequest(phoneNumber, code, user_id);
                        }
                    });
                } else {
                    String msg = errorMsg;
                    if (TextUtils.isEmpty(msg)) {
                        // Fallback text formatted with the numeric error code when the server
                        // sends no message.
                        msg = getString(R.string.fx_login_failture_detail, errorCode);
                    }
                    ToastUtils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    //验证手机验证码
    private void loginByMobileCode(final String phoneNumber, final String code) {
        VerifyCodeProtocol protocol = new VerifyCodeProtocol(getContext());
        // Passes loginType, which is 1 on this path, so the code is checked against the type it
        // was sent as.
        protocol.checkVerifyCode(phoneNumber, loginType, code, new VerifyCodeProtocol.CheckCodeCallback() {

            @Override
            public void onCheckSuccess() {
                if (isActivityGone()) {
                    return;
                }
                // The loading dialog stays up across the registration request; registerAccount's
                // callbacks dismiss it.
                registerAccount(phoneNumber, code);
            }

            @Override
            public void onCheckFailure(String errorMsg) {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(getActivity(), errorMsg);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_mobile_code_fault);
                }
            }

            @Override
            public void onCheckCancel() {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    private void registerAccount(final String phoneNumber, final String code) {
        // Registers with the phone and the code just checked in loginByMobileCode.
        UserHelper.registerByPhone(getActivity(), phoneNumber, code, CacheKeyUtils.md5(""), "", -1, new LoginCallback() {
            @Override
            public void onSuccess(LoginUser loginUser) {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                // Records the same last-login marker as a phone login.
                SharedPreferencesUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY",
                        "LAST_FAST_LOGIN_VALUE");
                ToastUtils.showToast(getActivity(), "注册成功，注意查收短信密码哦");
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String encryptUserid) {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), errorMsg);
            }

            @Override
            public void onNetworkError() {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });

    }


    /**
     * Every async callback checks this before touching the UI, since replies can arrive after the
     * activity has started finishing.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the SMS listener, drops pending countdown messages so the tick chain does not
        // reschedule itself, and closes any open account picker.
        if (mobileHelper != null) {
            mobileHelper.release();
        }
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        MultiAccountDialog.dismiss(multiAccountHelper);
    }

    /**
     * Holds the fragment through a WeakReference so delayed ticks do not keep it in memory.
     * leftSecs persists between countdowns and is reset to 30 only when the button is enabled
     * again.
     */
    private static class CountdownHandler extends Handler {
        private int leftSecs = 30;
        WeakReference<PhoneNumberLoginFragment> fragmentRef;

        public CountdownHandler(PhoneNumberLoginFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneNumberLoginFragment fragment = fragmentRef.get();
            // Ticks that arrive after the fragment or activity is gone are dropped.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // Trace: DISABLE posts UPDATE at once, which lowers 30 to 29, shows "…29s" and
            // schedules the next UPDATE in 1s. At 0 it posts SHOW and then ENABLE in queue order,
            // so "…0s" is replaced at once by the normal button text.
            switch (msg.what) {
                case WHAT_ENABLE_GET_CODE_BTN:
                    fragment.getCodeButton.setEnabled(true);
                    leftSecs = 30;
                    fragment.getCodeButton.setText(fragment.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                    break;
                case WHAT_DISABLE_GET_CODE_BTN:
                    fragment.getCodeButton.setEnabled(false);
                    // Clearing pending ticks first means a repeated start never runs two chains at
                    // once, which would count down twice as fast.
                    removeMessages(WHAT_UPDATE_GET_CODE_TIME);
                    sendEmptyMessage(WHAT_UPDATE_GET_CODE_TIME);
                    break;
                case WHAT_SHOW_TIME_ON_GET_CODE:
                    String text = fragment.getResources().getString(R.string.fx_regpho_btn_regetcode_text) + leftSecs + "s";
                    fragment.getCodeButton.setText(text);
                    break;
                case WHAT_UPDATE_GET_CODE_TIME:
                    --leftSecs;
                    sendEmptyMessage(WHAT_SHOW_TIME_ON_GET_CODE);
                    if (leftSecs <= 0) {
                        sendEmptyMessage(WHAT_ENABLE_GET_CODE_BTN);
                    } else {
                        // Removing any queued tick keeps exactly one delayed UPDATE pending.
                        removeMessages(WHAT_UPDATE_GET_CODE_TIME);
                        sendEmptyMessageDelayed(WHAT_UPDATE_GET_CODE_TIME, 1000);
                    }
                    break;
            }
        }
    }

    /**
     * Created once and reused; it cannot be cancelled by back or an outside touch, so the user
     * cannot dismiss it while a request is pending.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDefault(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created; dismissing an already hidden dialog is
     * harmless.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
