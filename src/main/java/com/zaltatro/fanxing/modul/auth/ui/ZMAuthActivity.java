/*
 * Collects a real name and ID number, plus a phone number and SMS code when the user's auth status
 * isn't 1, and submits them for authentication tied to the token passed in the intent. Confirm
 * runs bindPhone first while the SMS fields are required; its success sets the auth status to 1
 * and chains into submitZmAuth. That method requests a bizNo and hands it to an AuthStatusPoller,
 * whose success, fail and cancel callbacks land back here. Sending an SMS code may demand an image
 * verify code, and a successful send starts a countdown driven by TimerHandler messages.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.config.AgreementUrl;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.helper.FxMobileHelper;
import com.zaltatro.fanxing.core.modul.user.helper.IdCardValidator;
import com.zaltatro.fanxing.core.protocol.account.ImgVerifyCodeProtocol;
import com.zaltatro.fanxing.core.protocol.account.MobileUpdateProtocol;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.protocol.realname.ZmyzBizNoProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.auth.dialog.AuthStatusPoller;
import com.zaltatro.fanxing.shortvideo.info.AuthEvent;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 填写身份资料页
 */
public class ZMAuthActivity extends BaseUIActivity implements View.OnClickListener, AuthStatusPoller.AuthPollCallback {

    /**
     * Intent extra key for the token; readIntentParams finishes the activity when this extra is
     * missing or empty.
     */
    public static final String ZM_TOKENM = "token";
    /**
     * auth 页面打开的来源
     */
    public static final String ZM_AUTH_FROM = "zm_auth_from";

    /**
     * The four inputs all share inputChangeListener, so every edit re-evaluates whether the
     * confirm button may be enabled.
     */
    private FXInputEditText realNameInput;
    private FXInputEditText idNumberInput;
    private FXInputEditText phoneInput;
    private FXInputEditText smsCodeInput;
    private TextView getCodeButton;
    private Button confirmButton;

    private IdCardValidator idCardValidator;

    private Handler timerHandler;
    /**
     * Seconds left before the get-code button is re-enabled; TimerHandler decrements it and resets
     * it to 30 once it drops below zero.
     */
    private int countdownSeconds = 30;

    private String token;
    /**
     * Read from the intent with a default of 0; only the value 2 makes this screen post AuthEvent
     * values on EventBus.
     */
    private int authFrom;
    /**
     * True when the stored auth status is 1; it decides whether the phone and SMS fields are
     * shown, required and bound before submitting.
     */
    private boolean alreadyVerified;
    /**
     * Set as soon as submitZmAuth passes validation; finish uses it to skip the AuthEvent(-1) post
     * once a submission was attempted.
     */
    private boolean submitted = false;
    /**
     * Number of poller failures so far; fail() compares the value before incrementing, so only the
     * second and later failures offer manual auth.
     */
    private int failCount;

    /**
     * 验证码弹窗
     */
    private Dialog verifyCodeDialog;
    private EditText verifyCodeInput;
    /**
     * Guards refreshVerifyCode against overlapping image requests; every callback clears it before
     * any other check.
     */
    private boolean verifyCodeLoading;
    /**
     * Latest image code from the server; its mVerifyKey is sent together with the digits the user
     * types into the dialog.
     */
    private ImgVerifyCode verifyCode;
    private ImageView verifyCodeImage;
    private ImgVerifyCodeProtocol imgVerifyCodeProtocol;

    /**
     * 验证码吐司
     */
    private PopupWindow loadingToast;

    /**
     * Created only after a valid bizNo arrives; onDestroy detaches it so its callbacks no longer
     * reach a destroyed activity.
     */
    private AuthStatusPoller zmAuthHelper;

    /**
     * Built on first showLoading(true) and reused afterwards; showLoadingToast also checks its
     * state.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the window an opaque white background.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));

        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_zm_auth_artist_activity);
        // Must be computed before initViews, because hideSmsLayouts and the input listener both
        // read alreadyVerified.
        alreadyVerified = UserInfoManager.getAuthStatus() == 1;
        initViews();
        // Runs after initViews, so a missing token finishes the activity only after the views are
        // set up; the validator and timer handler are still created in that case.
        readIntentParams();
    }

    private void initViews() {
        realNameInput = findView(R.id.fx_auth_edt_realname);
        realNameInput.setOnTextChanged(inputChangeListener);
        idNumberInput = findView(R.id.fx_auth_edt_id);
        idNumberInput.setOnTextChanged(inputChangeListener);
        phoneInput = findView(R.id.fx_auth_edt_phone);
        phoneInput.setOnTextChanged(inputChangeListener);
        smsCodeInput = findView(R.id.fx_auth_edt_code);
        smsCodeInput.setOnTextChanged(inputChangeListener);
        getCodeButton = findView(R.id.zm_auth_code);
        // Hides the phone and SMS rows only when alreadyVerified is set; otherwise they stay
        // visible.
        hideSmsLayouts();
        confirmButton = findView(R.id.fx_btn_confirm);
        confirmButton.setOnClickListener(this);
        // Starts disabled; inputChangeListener enables it once the required fields are filled in.
        confirmButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
        findView(R.id.fx_user_agreement).setOnClickListener(this);
    }

    /**
     * Called at startup and again after a successful phone bind, so the SMS rows disappear as soon
     * as the auth status becomes 1.
     */
    private void hideSmsLayouts() {
        if (alreadyVerified) {
            findView(R.id.fx_zm_auth_phone_layout).setVisibility(View.GONE);
            findView(R.id.fx_zm_auth_code_layout).setVisibility(View.GONE);
            findView(R.id.fx_zm_auth_phone_layout_line).setVisibility(View.GONE);
            findView(R.id.fx_zm_auth_code_layout_line).setVisibility(View.GONE);
        }
    }

    private void readIntentParams() {
        token = getIntent().getStringExtra(ZM_TOKENM);
        authFrom = getIntent().getIntExtra(ZM_AUTH_FROM, 0);
        // Without a token the bizNo request can't be made, so the screen toasts and closes; with
        // authFrom 2 this finish also posts AuthEvent(-1).
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showToast(getApplicationContext(), "芝麻认证 token 不能为null");
            finish();
        }
        idCardValidator = new IdCardValidator();
        timerHandler = new TimerHandler(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_btn_confirm) {
            // Users without auth status 1 must bind a phone first; bindPhone's success then calls
            // submitZmAuth itself.
            if (!alreadyVerified) {
                bindPhone();
            } else {
                submitZmAuth();
            }
        } else if (id == R.id.zm_auth_code) {
            // Sending an SMS code needs a logged-in user; LoginChecker decides, and a false result
            // aborts the send.
            if (!LoginChecker.checkLogin()) {
                return;
            }
            // Empty image code and key mean a plain send; the verify-code dialog calls this again
            // with the typed code once the server asks for one.
            sendSmsCode("", "");
        } else if (id == R.id.fx_user_agreement) {
            ActivityHelper.openBrowser(this, AgreementUrl.getUserAgreement(), false);

        } else if (id == R.id.fx_verify_code_img) {
            // Reached from the image view inside the verify-code dialog, which registers this
            // activity as its click listener.
            refreshVerifyCode();
        }
    }

    // 发送验证码
    private void sendSmsCode(String verifyCode, String verifyKey) {
        // The current user's name is sent along when available, otherwise an empty string.
        CurrentUserHolder user = UserInfoManager.getCurrentUser();
        String phone = phoneInput.getText().trim();
        // The phone is validated locally first, so a bad number toasts and no request is made.
        if (!validatePhone(phone)) {
            return;
        }
        VerifyCodeProtocol verifyCodeProtocol = new VerifyCodeProtocol(getActivity());
        verifyCodeProtocol.sendVerifyCodeWithName(
                phone, 2, verifyCode, verifyKey, user != null ? user.getUserName() : "", new VerifyCodeProtocol.SendCodeCallback() {
                    @Override
                    public void onSendSuccess(int cdTime, int nextSendTime) {
                        ToastUtils.showToast(getApplicationContext(), "发送验证码成功");
                        // Message 1 disables the get-code button and starts the once-per-second
                        // countdown in TimerHandler.
                        timerHandler.sendEmptyMessage(1);
                        dismissVerifyCodeDialog();
                        dismissLoading();
                    }

                    @Override
                    public void onSendFailure(int errorCode, String msg) {
                        if (getActivity() == null || isFinishing()) {
                            return;
                        }
                        // Error 30709 opens the image verify-code dialog; errors 20020 and 20021
                        // fetch a fresh image and clear the typed code; any other error closes the
                        // dialog and shows the server message centered.
                        if (errorCode == 30709) {
                            showVerifyCodeDialog();
                        } else if (errorCode == 20021 || errorCode == 20020) {
                            refreshVerifyCode();
                            if (verifyCodeInput != null) {
                                verifyCodeInput.setText("");
                            }
                        } else {
                            dismissVerifyCodeDialog();
                            ToastUtils.showToast(getActivity(), msg, Gravity.CENTER);
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onSendStart() {
                        ToastUtils.showToast(getApplicationContext(), R.string.no_network_tip_toast);
                        dismissLoading();
                    }
                });

    }

    /**
     * Confirm is enabled only when name and ID are non-empty and, if the user isn't yet verified,
     * phone and SMS code are non-empty too; e.g. with alreadyVerified false and an empty code
     * field it stays disabled.
     */
    FXInputEditText.OnTextChangedListener inputChangeListener = new FXInputEditText.OnTextChangedListener() {
        @Override
        public void onTextChanged(String text) {
            if (realNameInput.getText().length() > 0
                    && idNumberInput.getText().length() > 0
                    && (alreadyVerified || !alreadyVerified && phoneInput.getText().length() > 0 && smsCodeInput.getText().length() > 0)) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        String phone = phoneInput.getText().trim();
        String verifyCode = smsCodeInput.getText().trim();
        // Both checks toast their own error, and the bind request is skipped if either fails.
        if (!validatePhone(phone) || !validateSmsCode(verifyCode)) {
            return;
        }
        // The loading dialog stays up through the bind and the following submitZmAuth; only the
        // error path hides it here.
        showLoading(true);
        new MobileUpdateProtocol(this).updateLoginMobile(UserInfoManager.getUserId(), "",
                phone, verifyCode, new MobileUpdateProtocol.MobileUpdateCallback() {
                    @Override
                    public void onSuccess(JSONObject results) {
                        if (isFinishing()) {
                            return;
                        }
                        // Marks the user as verified locally, re-reads the flag and hides the SMS
                        // rows before chaining straight into the auth submission.
                        UserInfoManager.setAuthStatus(1);
                        alreadyVerified = UserInfoManager.getAuthStatus() == 1;
                        hideSmsLayouts();
                        submitZmAuth();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        // A server message is kept as is; only an empty one is replaced by text
                        // chosen from the error code, with a generic fallback.
                        if (TextUtils.isEmpty(msg)) {
                            if (30733 == errorCode || 30799 == errorCode) {
                                msg = getString(R.string.fx_bindmobile_already_binded);

                            } else if (30730 == errorCode) {
                                msg = getString(R.string.fx_bindmobile_errorpassword);
                            } else if (-1 == errorCode) {
                                msg = getString(R.string.fx_bindmobile_no_network);
                            } else {
                                msg = "绑定失败";
                            }
                        }
                        ToastUtils.showToast(getActivity(), msg);
                    }
                });
    }

    /**
     * 芝麻认证
     */
    private void submitZmAuth() {
        String realName = realNameInput.getText().trim();
        String idNumber = idNumberInput.getText().trim();
        // Hides the loading dialog on failure because this may be reached from bindPhone's success
        // while the dialog is still shown.
        if (!validateRealName(realName) || !validateIdNumber(idNumber)) {
            showLoading(false);
            return;
        }
        submitted = true;
        showLoading(true);
        new ZmyzBizNoProtocol(this).getZmyzBizNo(realName, idNumber, token, new ZmyzBizNoProtocol.ZmyzBizNoCallback() {
            @Override
            public void onZmyzBizNoResult(int errCode, String s, String bizNo, String bizType) {
                if (isFinishing()) {
                    return;
                }
                // A zero errCode with non-empty bizNo and bizType starts polling, and the result
                // arrives later through success, fail or cancel.
                if (errCode == 0 & !TextUtils.isEmpty(bizNo) && !TextUtils.isEmpty(bizType)) {
                    zmAuthHelper = new AuthStatusPoller(getActivity(), bizNo, bizType, ZMAuthActivity.this);
                    zmAuthHelper.start();
                } else if (errCode == 1000) {
                    showLoading(false);
                    ToastUtils.showToast(getApplicationContext(),
                            R.string.fx_zm_auth_success);
                    if (authFrom == 2) {
                        EventBus.getDefault().post(new AuthEvent(1));
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (errCode == 10002 || errCode == 10003) {
                    showLoading(false);
                    DialogUtils.showConfirmDialog(getActivity(), "提示", s, "确定", null, null);

                } else {
                    showLoading(false);
                    ToastUtils.showToast(getApplicationContext(), s);
                }
            }

            @Override
            public void onZmyzBizNoFailure(Integer integer, String s, String s1) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(getApplicationContext(),
                        R.string.no_network_tip_toast);
                showLoading(false);
            }
        });
    }

    /**
     * 身份证校验
     */
    private boolean validateIdNumber(String idNumber) {
        // The validator returns an error text, and an empty result means the number passed.
        String errorStr = idCardValidator.validate(idNumber);
        if (!TextUtils.isEmpty(errorStr)) {
            // The length error text from the validator is swapped for this screen's own resource
            // string; other error texts are shown unchanged.
            if ("身份证号码长度应该为15位或18位".equals(errorStr)) {
                errorStr = getString(R.string.fx_auth_enter_real_id);
            }
            ToastUtils.showToast(getActivity(), errorStr);
            return false;
        }
        return true;
    }

    /**
     * 验证真实姓名
     */
    private boolean validateRealName(String realName) {
        boolean validateRight = true;
        int errorMsgRes = 0;
        // Rules are checked in order and the first broken one decides the message: an empty name
        // reports the empty-name tip, not the length tip.
        List<ValidateRule> rules = new ArrayList<>();
        rules.add(new ValidateRule("isEmpty", R.string.fx_auth_enter_real_name, new Object[]{realName}));
        // The length rule gets the bounds 4 and 16 as arguments and reports
        // fx_auth_real_name_length when broken.
        rules.add(new ValidateRule(false, "validateLength", R.string.fx_auth_real_name_length, new Object[]{realName, 4, 16}));
        rules.add(new ValidateRule(false, "chineseAndLetterAndNumber", R.string.fx_auth_reg_tip_not_realname, new Object[]{realName}));
        for (ValidateRule rule : rules) {
            // The code treats a true return as a broken rule and stops at the first one.
            boolean invalid = StringValidate.validate(rule);
            if (invalid) {
                errorMsgRes = (Integer) rule.tipResId;
                validateRight = false;
                break;
            }
        }
        if (!validateRight) {
            ToastUtils.showToast(getActivity(), errorMsgRes);
        }
        return validateRight;
    }

    /**
     * 校验手机号
     */
    private boolean validatePhone(String phone) {
        // The number must pass both the length-11 check and FxMobileHelper's format check.
        if ((!FxMobileHelper.hasLength(phone, 11) || !FxMobileHelper.isValidPhoneNumber(phone))) {
            ToastUtils.showToast(this, R.string.fx_regpho_phonenumber_error);
            return false;
        }
        return true;
    }

    /**
     * 校验短信验证码
     */
    private boolean validateSmsCode(String verifyCode) {
        // The regex alone would accept an empty string, so emptiness is rejected first; "12a4"
        // fails and "1234" passes.
        if (TextUtils.isEmpty(verifyCode) || !verifyCode.matches("^[0-9]*$")) {
            ToastUtils.showToast(this, "请输入正确验证码");
            return false;
        }

        return true;
    }

    /**
     * The first show creates the dialog through DialogUtils.showLoadingDefault; later calls
     * re-show the same instance, and hiding is a no-op if none exists.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showLoadingDefault(this);
            } else {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    private void showFailDialog(boolean manualAuth) {
        // The positive button hands the typed name, ID and token to the manual auth screen and
        // finishes; the negative button clears both fields and focuses the name input for another
        // try.
        if (manualAuth) {
            DialogUtils.showConfirmDialogOptions(this,
                    getString(R.string.fx_auth_not_zm_dialog_title),
                    getString(R.string.fx_auth_not_zm_dialog_message),
                    "人工认证", "重新填写", true, true, new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            String realName = realNameInput.getText().trim();
                            String idCard = idNumberInput.getText().trim();
                            // Posts AuthEvent(2) before leaving for manual auth when opened with
                            // authFrom 2.
                            if (authFrom == 2) {
                                EventBus.getDefault().post(new AuthEvent(2));
                            }
                            ActivityHelper.openPeopleAuth(ZMAuthActivity.this, realName, idCard, token);
                            finish();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                            idNumberInput.setText("");
                            realNameInput.setText("");
                            realNameInput.setFocusable(true);
                            realNameInput.requestFocus();
                            realNameInput.requestFocusFromTouch();
                        }
                    });
        } else {
            // A first failure only shows an info dialog whose positive button closes it.
            DialogUtils.showInfoDialog(this, true, new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog and toast, stops pending countdown messages and detaches the
        // poller so no late callback touches this activity.
        dismissLoading();
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (zmAuthHelper != null) {
            zmAuthHelper.detach();
            zmAuthHelper = null;
        }
    }

    @Override
    public void success() {
        showLoading(false);
        ToastUtils.showToast(getApplicationContext(),
                R.string.fx_zm_auth_success);
        if (authFrom == 2) {
            EventBus.getDefault().post(new AuthEvent(1));
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void fail(boolean deviceParamFail) {
        showLoading(false);
        // Post-increment: the first failure compares 0 and gets the info dialog, while the second
        // compares 1 and gets the manual auth choice.
        boolean manualAuth = (failCount++) >= 1;
        if (authFrom == 2) {
            EventBus.getDefault().post(new AuthEvent(0));
        }
        showFailDialog(manualAuth);
    }

    /**
     * Poller callback for a cancelled check; it only hides the loading dialog.
     */
    public void cancel() {
        showLoading(false);
    }

    private void showVerifyCodeDialog() {
        // Shows and refreshes only when the dialog is new or hidden, so a repeated 30709 while it
        // is open keeps the current image.
        if (verifyCodeDialog == null) {
            createVerifyCodeDialog();
            verifyCodeDialog.show();
            refreshVerifyCode();
        } else if (!verifyCodeDialog.isShowing()) {
            verifyCodeDialog.show();
            refreshVerifyCode();
        }
        if (verifyCodeInput != null) {
            // The keyboard is raised after 100 ms so the dialog window can come up first.
            verifyCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showSoftInput(getActivity(), verifyCodeInput);
                }
            }, 100);
        }
    }

    private void dismissVerifyCodeDialog() {
        if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
            verifyCodeDialog.dismiss();
        }
    }

    private void createVerifyCodeDialog() {
        verifyCodeDialog = new ThemedDialog(this, R.style.Fanxing_Custom_Dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.fx_identify_code_dialog, null);
        Window window = verifyCodeDialog.getWindow();
        window.setWindowAnimations(R.style.fx_dialog_show_fade);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed 275 dp width converted to pixels, with the height wrapping the content.
        params.width = DisplayUtils.dip2px(this, 275.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        verifyCodeDialog.setContentView(contentView);
        verifyCodeDialog.setCancelable(true);

        verifyCodeInput = contentView.findViewById(R.id.fx_identify_code_input);
        verifyCodeImage = contentView.findViewById(R.id.fx_verify_code_img);
        // Tapping the image goes through onClick to refreshVerifyCode.
        verifyCodeImage.setOnClickListener(this);

        contentView.findViewById(R.id.fx_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(verifyCodeInput.getText())) {
                    ToastUtils.showToast(getActivity(), "请输入验证码", Gravity.CENTER);
                } else {
                    // Resends the SMS request with the typed image code and the key of the last
                    // loaded image, or an empty key if none has loaded yet.
                    sendSmsCode(verifyCodeInput.getText().toString(), verifyCode != null ? verifyCode.mVerifyKey : "");
                    showLoadingToast();
                }
            }
        });
        contentView.findViewById(R.id.fx_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeDialog.dismiss();
            }
        });

        // Any dismissal, by button, back key or after a successful send, clears the typed code.
        verifyCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                verifyCodeInput.setText("");
            }
        });
    }

    private void refreshVerifyCode() {
        // The protocol object is created once and reused for every refresh.
        if (imgVerifyCodeProtocol == null) {
            imgVerifyCodeProtocol = new ImgVerifyCodeProtocol();
        }
        if (verifyCodeLoading) {
            return;
        }
        verifyCodeLoading = true;
        imgVerifyCodeProtocol.requestImgVerifyCode("SmsCheckCode", new ImgVerifyCodeProtocol.ImgVerifyCodeCallback() {
            @Override
            public void onCodeLoaded(ImgVerifyCode code) {
                verifyCodeLoading = false;
                verifyCode = code;
                // The loaded code is stored even when the screen is finishing; only the view
                // updates are skipped.
                if (isFinishing() || verifyCodeImage == null) {
                    return;
                }
                // A new image clears the typed code, since the old input belongs to the replaced
                // image.
                verifyCodeImage.setImageBitmap(code.mVerifyCode);
                verifyCodeInput.setText("");
            }

            @Override
            public void onRequestFailed() {
                verifyCodeLoading = false;
                if (isFinishing() || verifyCodeImage == null) {
                    return;
                }
                verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
            }

            @Override
            public void onNotConnected() {
                verifyCodeLoading = false;
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(getActivity(), "请检查你的网络", Gravity.CENTER);
            }
        });
    }

    private void showLoadingToast() {
        if (loadingToast == null) {
            // Built once as a non-focusable, non-touchable popup so it doesn't take input from the
            // dialog beneath.
            loadingToast = new SafePopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingToast.setContentView(View.inflate(getActivity(), R.layout.fx3_loading_toast_layout, null));
            loadingToast.setFocusable(false);
            loadingToast.setTouchable(false);
            loadingToast.setOutsideTouchable(false);
            loadingToast.setBackgroundDrawable(new BitmapDrawable());
        }

        // Shown only when loadingDialog exists but isn't showing and the verify dialog exists,
        // anchored to the bottom of that dialog's decor view and offset by 20 dp.
        if (loadingDialog != null && !loadingDialog.isShowing() && verifyCodeDialog != null) {
            loadingToast.showAtLocation(verifyCodeDialog.getWindow().getDecorView(),
                    Gravity.BOTTOM,
                    0,
                    -DisplayUtils.dip2px(getActivity(), 20.0F));
        }
    }

    /**
     * Hides both loading indicators if shown; called after every SMS send result and in onDestroy.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (loadingToast != null && loadingToast.isShowing()) {
            loadingToast.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // With authFrom 2, leaving before any submission passed validation posts AuthEvent(-1).
        if (!submitted && authFrom == 2) {
            EventBus.getDefault().post(new AuthEvent(-1));
        }
    }

    /**
     * Holds the activity only through a weak reference, so delayed countdown messages don't keep a
     * closed activity alive.
     */
    private static class TimerHandler extends Handler {
        WeakReference<ZMAuthActivity> activityRef;

        public TimerHandler(ZMAuthActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ZMAuthActivity activity = activityRef.get();
            // Messages arriving after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Message 1 starts the countdown, 2 is the per-second tick, -1 redraws the button text
            // and 0 re-enables the button and resets the count to 30.
            switch (msg.what) {
                case -1:
                    activity.getCodeButton.setText(activity.getResources().getString(
                            R.string.fx_regpho_btn_regetcode_text) + activity.countdownSeconds + "s");
                    break;
                case 0:
                    activity.getCodeButton.setEnabled(true);
                    activity.countdownSeconds = 30;
                    activity.getCodeButton.setText(activity.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                    break;
                case 1:
                    activity.getCodeButton.setEnabled(false);
                    activity.timerHandler.removeMessages(2);
                    // Removing pending ticks first keeps a repeated start from running two
                    // countdowns at once.
                    activity.timerHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    // The first tick runs at once, so from 30 the button shows 29s immediately,
                    // then 28s one second later, down to 0s.
                    --activity.countdownSeconds;
                    activity.timerHandler.sendEmptyMessage(-1);
                    // When the count reaches -1, about 30 seconds after the start, the -1 redraw
                    // is queued before message 0, so the reset text replaces it right away.
                    if (activity.countdownSeconds < 0) {
                        activity.timerHandler.sendEmptyMessage(0);
                    } else {
                        activity.timerHandler.removeMessages(2);
                        activity.timerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
