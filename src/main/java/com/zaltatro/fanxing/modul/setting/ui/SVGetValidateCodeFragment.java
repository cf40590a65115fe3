/*
 * Verifies the user's current phone number by SMS code before the number is changed. The phone
 * comes from the fragment arguments. The get button asks the server to send a code and, on
 * success, starts a 30-second countdown driven by CountdownHandler messages. The finish button
 * checks the typed code with the server; if accepted, it opens SVBindPhoneFragment in a new
 * SVCommonFragmentActivity with the old phone and code. When sending fails with certain server
 * codes an image verification dialog appears, and its result repeats the send with the image code
 * and key; a shared loading popup covers each request.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.FxMobileHelper;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.verifycode.ImgVerifyCodeDialog;

import java.lang.ref.WeakReference;

public class SVGetValidateCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read once in onCreate and not reassigned, so every request and the image dialog listener use
     * the same number.
     */
    private String phone;
    private TextView hintText;
    private FXInputEditText validateCodeInput;
    private Button getCodeButton;
    private Button finishButton;
    private CountdownHandler countdownHandler;
    /**
     * Seconds left before the get button is enabled again; set back to 30 when the countdown ends.
     */
    private int countdown = 30;
    private PopupWindow loadingPopup;
    private FxMobileHelper mobileHelper;
    private ImgVerifyCodeDialog imgVerifyHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key arrives through SVCommonFragmentActivity, which passes all of its intent extras
        // as this fragment's arguments.
        phone = getArguments().getString("KEY_USER_PHONE", "");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "数据有错误，将关闭页面");
            // The method does not return here, so the helper and handler below are still created.
            getActivity().finish();
        }

        mobileHelper = new FxMobileHelper(getActivity());
        // The handler holds only a weak reference, so pending countdown messages do not keep this
        // fragment alive.
        countdownHandler = new CountdownHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_get_validate_code_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hintText = (TextView) findView(view, R.id.sv_get_validate_code__hint_tv);

        validateCodeInput = (FXInputEditText) findView(view, R.id.sv_get_validate_code_input_layout);
        // A numeric input type brings up a number keypad for the code.
        validateCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = (Button) setClickListener(view, R.id.sv_get_validate_code_get_btn, this);
        setClickListener(view, R.id.sv_get_validate_code_root_layout, this);
        finishButton = (Button) setClickListener(view, R.id.sv_get_validate_code_finish_btn, this);
        validateCodeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // The finish button stays disabled while the field is empty; format checks on the
                // code happen later in submitValidateCode.
                if (text.length() == 0) {
                    finishButton.setEnabled(false);
                } else {
                    finishButton.setEnabled(true);
                }
            }
        });
        validateCodeInput.getEditText().setPadding(0, 0, 0, 0);

        updateTexts();
    }

    private void updateTexts() {
        hintText.setText(R.string.sv_hint_update_phone_validate_text);
        finishButton.setText(R.string.sv_next_step_text);
    }

    @Override
    public void onClick(View v) {
        // Every click, including a tap on the root layout, is ignored when the login check fails.
        if (!LoginChecker.check()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.sv_get_validate_code_get_btn) {
            String phone = this.phone;
            if (mobileHelper.checkPhoneNumber(phone)) {
                // The first attempt sends no image code or key; those are added only after a
                // failure triggers image verification.
                sendValidateCodeWithImage(phone, null, null);
            }
        } else if (id == R.id.sv_get_validate_code_finish_btn) {
            submitValidateCode();
        } else if (id == R.id.sv_get_validate_code_root_layout) {
            DisplayUtils.hideSoftInput(getActivity());
        }
    }

    private void submitValidateCode() {
        DisplayUtils.hideSoftInput(getActivity());
        String phone = this.phone;
        // Surrounding spaces are trimmed before the code is checked and sent.
        String validateCode = this.validateCodeInput.getText().trim();
        // When the phone or code check fails, the method returns before any loading popup or
        // request.
        if (!mobileHelper.checkPhoneNumber(phone)) {
            return;
        }
        if (!mobileHelper.isMobileCodeValid(validateCode)) {
            return;
        }
        sendUpdatePhoneCode(phone, validateCode);
    }

    private void sendUpdatePhoneCode(final String phoneNumber, final String validateCode) {
        showLoading();
        // The same type value 4 is passed to sendVerifyCode in sendValidateCodeWithImage.
        new VerifyCodeProtocol(getContext()).checkVerifyCode(phoneNumber, 4, validateCode, new VerifyCodeProtocol.CheckCodeCallback() {
            @Override
            public void onCheckSuccess() {
                // When the host is gone, the callback returns before hiding the loading popup or
                // touching the activity.
                if (isHostInvalid()) {
                    return;
                }
                hideLoading();
                // Source type 6 and the title go to the next page as extras, together with the old
                // phone and the code just accepted.
                startBindPhoneActivity(6, "更换手机号", phoneNumber,validateCode);
            }

            @Override
            public void onCheckFailure(String s) {
                if (isHostInvalid()) {
                    return;
                }
                hideLoading();
                // An empty server message is replaced with a default text before the toast.
                s = TextUtils.isEmpty(s) ? "验证手机号失败" : s;
                ToastUtils.showToast(getActivity(), s);
            }

            @Override
            public void onCheckCancel() {
                if (isHostInvalid()) {
                    return;
                }
                hideLoading();
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    private void startBindPhoneActivity(int sourceType, String actTitle, String oldPhone, String oldValidate) {
        Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
        // SVCommonFragmentActivity instantiates this class name and hands every extra below to it
        // as arguments.
        intent.putExtra(SVCommonFragmentActivity.KEY_EXTRA_CLASS, SVBindPhoneFragment.class.getName());
        intent.putExtra(SVCommonFragmentActivity.KEY_EXTRA_TITLE, actTitle);
        intent.putExtra("KEY_FROM_SOURCE", sourceType);
        intent.putExtra("KEY_OLD_PHONE_NUMBER", oldPhone);
        intent.putExtra("KEY_OLD_VALIDATE_CODE", oldValidate);
        startActivity(intent);
        // Setting the result and finishing right after startActivity closes this page as the bind
        // page opens and gives the caller RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Runs the countdown on the main thread as a chain of messages: 1 starts it, 2 ticks once a
     * second, -1 repaints the button label and 0 ends it. From countdown 30, the first tick shows
     * 29s, then one tick each second down to 0, where message 0 enables the button, sets countdown
     * back to 30 and restores the label.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<SVGetValidateCodeFragment> fragmentRef;

        public CountdownHandler(SVGetValidateCodeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SVGetValidateCodeFragment fragment = fragmentRef.get();
            // Once the fragment is collected or its activity is gone or finishing, the message is
            // dropped; only handled ticks schedule the next one, so the chain stops there.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    fragment.getCodeButton.setEnabled(true);
                    fragment.countdown = 30;
                    fragment.getCodeButton.setText(fragment.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                    break;
                case 1:
                    fragment.getCodeButton.setEnabled(false);
                    // Pending ticks are cleared first so a second start does not run two chains at
                    // once and count down twice as fast.
                    fragment.countdownHandler.removeMessages(2);
                    fragment.countdownHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    fragment.countdown--;
                    // The label update is queued rather than done inline, so it runs after the
                    // current message finishes.
                    fragment.countdownHandler.sendEmptyMessage(-1);
                    if (fragment.countdown <= 0) {
                        fragment.countdownHandler.sendEmptyMessage(0);
                    } else {
                        // Removing before resending keeps at most one delayed tick in the queue.
                        fragment.countdownHandler.removeMessages(2);
                        fragment.countdownHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case -1:
                    fragment.getCodeButton.setText(fragment.getResources().getString(R.string.fx_regpho_btn_regetcode_text) + fragment.countdown + "s");
                    break;
                default:
                    break;
            }
        }
    }

    private void sendValidateCodeWithImage(final String phoneNumber, String imgVerifyCode, String imgVerifyKey) {
        showLoading();
        new VerifyCodeProtocol(getContext()).sendVerifyCode(phoneNumber, 4, imgVerifyCode, imgVerifyKey, new VerifyCodeProtocol.SendCodeCallback() {
            // Checks the activity rather than isHostInvalid; a null or finishing activity makes
            // each callback return without UI work.
            private boolean isUnavailable() {
                return getActivity() == null || getActivity().isFinishing();
            }

            @Override
            public void onSendSuccess(int type, int serverCode) {
                if (isUnavailable()) {
                    return;
                }
                hideLoading();
                // Dismisses the image dialog when one exists, for instance when this send came
                // from its result; does nothing when the dialog was never created.
                closeImgVerify();
                ToastUtils.showToast(getActivity(), R.string.sv_toast_has_send_validate_code_text);
                // The countdown handler is passed to the SMS listener, and a received code is
                // written into the input field.
                mobileHelper.listenForSmsCode(countdownHandler, new FxMobileHelper.SmsCodeCallback() {
                    @Override
                    public void onSmsCodeReceived(String smsCode) {
                        if (validateCodeInput != null) {
                            validateCodeInput.setText(smsCode);
                        }
                    }
                });
                getCodeButton.setEnabled(false);
                // Message 1 starts the countdown chain in CountdownHandler.
                countdownHandler.sendEmptyMessage(1);
            }

            @Override
            public void onSendFailure(int serverCode, String message) {
                if (isUnavailable()) {
                    return;
                }
                message = TextUtils.isEmpty(message) ? "获取验证码失败" : message;
                ToastUtils.showToast(getActivity(), message, Gravity.CENTER);
                // These server codes require an image verification code first
                if (serverCode == 30709 || serverCode == 20021 || serverCode == 20020) {
                    // The dialog is shown before the loading popup is hidden, and the toast with
                    // the server message appears in either case.
                    showImgVerifyCode(phoneNumber);
                }
                hideLoading();
            }

            @Override
            public void onSendStart() {
                if (isUnavailable()) {
                    return;
                }
                hideLoading();
                // Shows the same no-network toast as onCheckCancel in sendUpdatePhoneCode.
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    private void showImgVerifyCode(final String phoneNumber) {
        // The dialog is built once; later calls only show it again when hidden, and it keeps the
        // listener from the first call.
        if (imgVerifyHelper == null) {
            imgVerifyHelper = new ImgVerifyCodeDialog(getActivity(), new ImgVerifyCodeDialog.ImgVerifyCodeListener() {
                @Override
                public void onImgVerifyCodeResult(String imgCode, String imgKey) {
                    // A result missing either the code or the key is ignored and nothing is sent.
                    if (TextUtils.isEmpty(imgCode) || TextUtils.isEmpty(imgKey)) {
                        return;
                    }
                    sendValidateCodeWithImage(phoneNumber, imgCode, imgKey);
                    // sendValidateCodeWithImage has already shown the popup, so this call finds it
                    // showing and adds nothing.
                    showLoading();
                }
            });
            imgVerifyHelper.show();
        } else {
            if (!imgVerifyHelper.isShowing()) {
                imgVerifyHelper.show();
            }
        }
    }

    private void closeImgVerify() {
        if (imgVerifyHelper != null) {
            imgVerifyHelper.dismiss();
        }
    }

    private void showLoading() {
        if (loadingPopup == null) {
            // Built lazily on first use and reused for every later request.
            loadingPopup = new SafePopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View loadingView = View.inflate(getActivity(), R.layout.fx3_loading_toast_layout, null);
            loadingPopup.setContentView(loadingView);
            // Not focusable or touchable, so the popup does not take input from the page beneath
            // it.
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Shown only when not already visible and when the fragment has a view to anchor to.
        if (!loadingPopup.isShowing() && getView() != null) {
            loadingPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    private void hideLoading() {
        // Does nothing when the popup was never built or is already hidden, so callbacks can call
        // it in any state.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

}
