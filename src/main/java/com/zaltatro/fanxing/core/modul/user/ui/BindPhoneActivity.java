/*
 * Screen where a logged-in user binds a phone number and sets a password. A code request goes
 * through VerifyCodeProtocol. When the server asks for an image captcha, a dialog loads one
 * through ImgVerifyCodeProtocol and resends with the typed text and its key. A successful send
 * starts a 60-second countdown on the code button through CountdownHandler messages and listens
 * for the SMS to prefill the code field. Submitting checks the phone, code and password, passes
 * the password through CacheKeyUtils.md5 and picks the request by login type: type 0 calls
 * requestUpdateMobile, while others call requestUpdateMobileYk, which can fall back to the first.
 * Clicks handled by onClick are dropped unless LoginChecker.checkLogin passes.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.helper.FxMobileHelper;
import com.zaltatro.fanxing.core.protocol.account.ImgVerifyCodeProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserAccountProtocol;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 绑定手机界面
 */
public class BindPhoneActivity extends BaseUIActivity implements
        View.OnClickListener {
    /**
     * 发送验证码按钮
     */
    private Button getCodeButton;

    /**
     * Created lazily by showLoadingPopup and anchored to the captcha dialog's window, so it only
     * appears while that dialog has a window.
     */
    private PopupWindow loadingPopup;

    /**
     * 提交绑定按钮
     */
    private Button bindButton;

    /**
     * 手机号码输入框
     */
    private FXInputEditText phoneInput;

    /**
     * 验证码输入框
     */
    private com.zaltatro.fanxing.core.widget.FXInputEditText identifyCodeInput;

    /**
     * 密码输入框
     */
    private com.zaltatro.fanxing.core.widget.FXInputEditText passwordInput;

    /**
     * Shown when the password field gets text, or gets focus while it has text. Hidden when the
     * field empties or loses focus.
     */
    private ImageView clearPasswordImage;

    /**
     * UI消息更新的Handler
     */
    private Handler handler;

    /**
     * Seconds left before a resend. Each tick subtracts one, and the value goes back to 60 when
     * the countdown ends.
     */
    private int countdownSeconds = 60;// 重发验证码的时间间隔

    /**
     * Built on first need by createIdentifyCodeDialog and reused afterwards. Dismissing it clears
     * identifyCodeEditText.
     */
    private Dialog identifyCodeDialog;
    private EditText identifyCodeEditText;
    private ImageView verifyCodeImage;
    /**
     * Last captcha loaded. Its mVerifyKey goes with the typed text on a resend, or an empty key is
     * sent if no captcha has loaded.
     */
    private ImgVerifyCode verifyCode;
    private ImgVerifyCodeProtocol verifyCodeRequest;
    /**
     * Keeps requestVerifyCode to one request at a time. It is cleared in all three callback
     * branches, even when the activity is finishing.
     */
    private boolean verifyCodeLoading;

    private boolean fromChatAlert;
    private boolean fromZmAuthSource;

    /**
     * 0 adds a skip action and turns off sliding. It is -1 when the intent lacks KEY_SOURCE.
     */
    private int sourceType;

    /**
     * 手机绑定模块
     */
    private FxMobileHelper mobileHelper;

    public static final String KEY_SOURCE = "source";
    public static final String IS_FROM_CHAT_ALERT = "is_from_chat_alert";
    public static final String IS_FROM_ZMAUTH_SOURCE = "is_from_zmauth_source";

    public static String FROME_MODE_KEY = "";

    private int fromMode = -1;// 来源页面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_bindphone_activity);
        mobileHelper = new FxMobileHelper(getActivity());
        // Must be read before initViews, which uses sourceType to decide whether to add the skip
        // action.
        sourceType = getIntent().getIntExtra(KEY_SOURCE, -1);
        initViews();

        fromChatAlert = getIntent().getBooleanExtra(IS_FROM_CHAT_ALERT, false);
        fromZmAuthSource = getIntent().getBooleanExtra(IS_FROM_ZMAUTH_SOURCE, false);

        fromMode = getIntent().getIntExtra(FROME_MODE_KEY,-1);
    }


    /**
     * 初始化ui控件
     */
    private void initViews() {
        // Holds the activity only through a weak reference, so queued countdown messages do not
        // keep a closed screen alive.
        handler = new CountdownHandler(this);
        phoneInput = (FXInputEditText) findViewById(R.id.kg_regpho_phonenumber);
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        identifyCodeInput = (FXInputEditText) findViewById(R.id.kg_regpho_identifycode);
        identifyCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = (Button) findViewAndClick(R.id.fx_btn_regpho_getcode, this);
        clearPasswordImage = (ImageView) findViewAndClick(R.id.fx_iv_clearpwd, this);
        findViewAndClick(R.id.fx_bindphone_layout, this);
        bindButton = (Button) findViewAndClick(R.id.fx_btn_regpho_yes, this);
        passwordInput = (FXInputEditText) findViewById(R.id.fx_password_edit);
        // Checked shows the password in plain text. The cursor is then placed after the last
        // character.
        CheckBox checkBox = findViewById(R.id.fx_cb_pwd_view_mode);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordInput.setPassword(!isChecked);
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        // Any login type other than 0 shows the third-party tip view.
        if (UserInfoManager.getLoginType() != 0) {
            findViewById(R.id.fx_bindphone_thirdparty_tips).setVisibility(View.VISIBLE);
        }
        // The three text listeners together enable bindButton once all three fields have text.
        // Emptying any field disables it, and filling one enables it only if the other two already
        // have text.
        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    bindButton.setEnabled(false);
                } else {
                    if (identifyCodeInput.getText().length() > 0 && passwordInput.getText().length() > 0) {
                        bindButton.setEnabled(true);
                    }
                }
            }
        });
        identifyCodeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    bindButton.setEnabled(false);
                } else {
                    if (passwordInput.getText().length() > 0 && phoneInput.getText().length() > 0) {
                        bindButton.setEnabled(true);
                    }
                }
            }
        });
        passwordInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    bindButton.setEnabled(false);
                    clearPasswordImage.setVisibility(View.GONE);
                } else {
                    clearPasswordImage.setVisibility(View.VISIBLE);
                    if (identifyCodeInput.getText().length() > 0 && phoneInput.getText().length() > 0) {
                        bindButton.setEnabled(true);
                    }
                }
            }
        });
        // Losing focus always hides the clear icon. Gaining focus shows it only when there is text
        // to clear.
        passwordInput.setOnFocusChangedListener(new FXInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordInput.getText().length() > 0) {
                        clearPasswordImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPasswordImage.setVisibility(View.GONE);
                }

            }
        });

        phoneInput.getEditText().setPadding(0, 0, 0, 0);
        identifyCodeInput.getEditText().setPadding(0, 0, 0, 0);
        passwordInput.getEditText().setPadding(0, 0, 0, 0);

        // Only source 0 gets a top-right "跳过" text, with padding of 15dp left and right and 10dp
        // top and bottom. Tapping it just finishes the activity.
        if (sourceType == 0) {
            setSlidingEnabled(false);
            TextView tv = new TextView(this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            tv.setTextColor(getResources().getColor(
                    R.color.fx3_default_white));
            tv.setText("跳过");
            int leftPadding = DisplayUtils.dip2px(this, 15.0f);
            int verticalPadding = DisplayUtils.dip2px(this, 10.0f);
            tv.setPadding(leftPadding, verticalPadding, leftPadding,
                    verticalPadding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            setTopRightView(tv, params);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not reach its creation.
        if (mobileHelper != null) {
            mobileHelper.release();
        }
    }

    @Override
    public void onClick(View v) {

        // This also blocks clearing the password, hiding the keyboard and reloading the captcha
        // image, since all of them pass through here.
        if (!LoginChecker.checkLogin()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.fx_btn_regpho_getcode) {// 获取验证码
            String phoneString = phoneInput.getText().trim();
            if (mobileHelper.checkPhoneNumber(phoneString)) {
                // Empty code and key mark a first attempt with no captcha. The server may answer
                // 30709 to ask for one.
                sendBindSmsCode("", "");
            }

        } else if (id == R.id.fx_btn_regpho_yes) {// 绑定
            // Checks run in order: phone, then non-empty code, then password rules. Each failure
            // shows its own toast and stops before any request.
            DisplayUtils.hideSoftInput(getActivity());
            String phoneString = phoneInput.getText().trim();
            String identifyCode = identifyCodeInput.getText().trim();
            String psw = passwordInput.getText().trim();
            if (mobileHelper.checkPhoneNumber(phoneString)) {
                if (TextUtils.isEmpty(identifyCode)) {
                    ToastUtils.showToast(this,
                            R.string.fx_regpho_identifycode_null);
                } else if (checkPasswordValid()) {
                    // The long user id is narrowed to int for both requests. Only the token-based
                    // request for non-zero login types also sends UserInfoManager.getToken().
                    if (UserInfoManager.getLoginType() == 0) {
                        submitBindPhone((int) UserInfoManager.getUserId(), CacheKeyUtils.md5(psw), phoneString, identifyCode);
                    } else {
                        submitBindPhoneWithCode((int) UserInfoManager.getUserId(), CacheKeyUtils.md5(psw), phoneString, identifyCode, UserInfoManager.getToken());
                    }

                }
            }

        } else if (id == R.id.fx_iv_clearpwd) {// 清空密码输入框
            passwordInput.setText("");
        } else if (v.getId() == R.id.fx_bindphone_layout) {
            DisplayUtils.hideSoftInput(getActivity());
        } else if (v.getId() == R.id.fx_verify_code_img) {
            requestVerifyCode();
        }
    }


    // 绑定手机号操作
    private void submitBindPhone(final int userid, final String psw, final String phoneString, final String identifyCode) {
        // On error the server message is shown if present. Otherwise getBindErrorMessage turns the
        // code into text.
        UserAccountProtocol request = new UserAccountProtocol(getActivity());
        request.requestUpdateMobile(userid, psw, phoneString, identifyCode, new UserAccountProtocol.UserAccountCallback() {
            @Override
            public void onSuccess(JSONObject resp) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                String bindErrorMsg = TextUtils.isEmpty(errorMsg) ? getBindErrorMessage(errorCode) : errorMsg;
                ToastUtils.showToast(getActivity(), bindErrorMsg);
            }
        });
    }

    // 绑定手机号操作(第三方登陆绑定酷狗账号)
    private void submitBindPhoneWithCode(final int userid, final String psw, final String phoneString, final String identifyCode, final String token) {
        UserAccountProtocol request = new UserAccountProtocol(getActivity());
        request.requestUpdateMobileYk(userid, psw, phoneString, identifyCode, token, new UserAccountProtocol.UserAccountCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 30733 and 30799 show the server text, or the already-bound string when the text
                // is empty.
                if ((30733 == errorCode || 30799 == errorCode)) {//已绑定过手机号地提示信息
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString(R.string.fx_bindmobile_already_binded);
                    }
                    ToastUtils.showToast(getActivity(), errorMsg);
                } else if (30740 == errorCode) {
                    // For 30740 and -1 the same arguments are retried with submitBindPhone, whose
                    // own error handling then applies. No toast is shown here for these codes.
                    submitBindPhone(userid, psw, phoneString, identifyCode);
                    return;
                } else if (-1 == errorCode) {
                    submitBindPhone(userid, psw, phoneString, identifyCode);
                    return;
                } else {
                    // Any other code shows the server message as it is.
                    ToastUtils.showToast(getActivity(), errorMsg);
                }


            }
        });
    }


    /**
     * Accepts 6 to 16 characters, each a digit or an ASCII letter. For example, "abc123" passes,
     * "abc12" fails on length and "abc 123" fails on the space. Because spaces fail the character
     * test, the trim applied before hashing never changes an accepted password.
     */
    private boolean checkPasswordValid() {
        String password = passwordInput.getText();
        if (password.length() == 0) {
            ToastUtils.showToast(this, R.string.fx_regpho_pwd_null);
            return false;
        }
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.showToast(this,
                    R.string.fx_regpho_pwd_errormode);
            return false;
        }

        if (!isNumbericOrCharacter(password)) {
            ToastUtils.showToast(this,
                    R.string.fx_regpho_pwd_errormode);
            return false;
        }
        return true;
    }

    /**
     * An empty string returns true. Only the length check in checkPasswordValid rejects it.
     */
    public static boolean isNumbericOrCharacter(String password) {
        for (int i = 0; i < password.length(); i++) {
            Character ch = password.charAt(i);
            if (!isNumeric(ch) && !isCharacter(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Character.isDigit accepts decimal digits from any Unicode script, not only '0' to '9'.
     */
    public static boolean isNumeric(Character ch) {
        if (Character.isDigit(ch)) {
            return true;
        }
        return false;
    }

    /**
     * Letters outside ASCII a to z and A to Z return false.
     */
    public static boolean isCharacter(Character ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
            return true;
        else
            return false;
    }


    /**
     * 30730 maps to the wrong-password string and -1 to the no-network string. Codes with no
     * mapping fall through to the fixed "绑定失败" text.
     */
    private String getBindErrorMessage(int errorCode) {
        if ((30733 == errorCode || 30799 == errorCode)) {//已绑定过手机号地提示信息
            return getString(R.string.fx_bindmobile_already_binded);
        } else if (30730 == errorCode) {
            return getString(R.string.fx_bindmobile_errorpassword);
        } else if (-1 == errorCode) {
            return getResources().getString(R.string.fx_bindmobile_no_network);
        }

        return "绑定失败";
    }

    /**
     * Runs the resend countdown with four message codes: 1 starts it, 2 ticks once a second, -1
     * redraws the label and 0 restores the button.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<BindPhoneActivity> activityRef;

        public CountdownHandler(BindPhoneActivity activity) {
            activityRef = new WeakReference<BindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindPhoneActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped, so no
            // view is touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    activity.getCodeButton.setClickable(true);
                    // Reset here so that the next successful send counts down from 60 again.
                    activity.countdownSeconds = 60;// 重置时间，以便下次点击
                    activity.getCodeButton.setTextColor(activity.getResources().getColor(
                            R.color.fx3_default_blue));
                    activity.getCodeButton.setText(activity.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                    break;
                case 1:
                    activity.getCodeButton.setClickable(false);
                    activity.getCodeButton.setTextColor(activity.getResources().getColor(
                            R.color.fx3_default_gray3));
                    // Removing pending ticks before posting keeps a single tick chain alive, so a
                    // repeated start does not make the countdown run twice as fast.
                    activity.handler.removeMessages(2);
                    activity.handler.sendEmptyMessage(2);
                    break;
                case 2:
                    // From 60, the first tick shows 59s and each later tick comes 1000 ms after
                    // the one before. The tick that drops the count to -1 sends message 0 instead
                    // of scheduling another tick.
                    activity.countdownSeconds -= 1;
                    activity.handler.sendEmptyMessage(-1);
                    if (activity.countdownSeconds < 0) {
                        activity.handler.sendEmptyMessage(0);
                    } else {
                        activity.handler.removeMessages(2);
                        activity.handler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case -1:
                    activity.getCodeButton.setText(activity.getResources().getString(R.string.fx_regpho_btn_regetcode_text)
                            + activity.countdownSeconds + "s");
                    break;
            }
        }
    }

    /**
     * A new captcha image loads only when the dialog goes from hidden to shown. If it is already
     * showing, only the keyboard request repeats.
     */
    private void showIdentifyCodeDialog() {
        if (identifyCodeDialog == null) {
            createIdentifyCodeDialog();
            identifyCodeDialog.show();
            requestVerifyCode();
        } else if (!identifyCodeDialog.isShowing()) {
            identifyCodeDialog.show();
            requestVerifyCode();
        }

        // The keyboard is requested 100 ms later through postDelayed on the input itself.
        if (identifyCodeEditText != null) {
            identifyCodeEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showSoftInput(getActivity(), identifyCodeEditText);
                }
            }, 100);
        }
    }

    /**
     * Safe to call before the dialog exists or after it is closed.
     */
    private void dismissIdentifyCodeDialog() {
        if (identifyCodeDialog != null && identifyCodeDialog.isShowing()) {
            identifyCodeDialog.dismiss();
        }
    }

    /**
     * The dialog is 275dp wide with wrapping height and can be cancelled with back or an outside
     * tap.
     */
    private void createIdentifyCodeDialog() {
        identifyCodeDialog = new ThemedDialog(this, R.style.Fanxing_Custom_Dialog);
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.fx_identify_code_dialog, null);
        Window window = identifyCodeDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.fx_dialog_show_fade); // 添加动画
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.dip2px(this, 275);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        identifyCodeDialog.setContentView(contentView);
        identifyCodeDialog.setCancelable(true);
        identifyCodeEditText = contentView.findViewById(R.id.fx_identify_code_input);
        verifyCodeImage = contentView.findViewById(R.id.fx_verify_code_img);
        verifyCodeImage.setOnClickListener(this);
        View btnOk = contentView.findViewById(R.id.fx_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty captcha only shows a toast. Otherwise the code is resent with the
                // current key, or an empty one, and the loading popup stays until a send callback
                // hides it.
                if (!TextUtils.isEmpty(identifyCodeEditText.getText())) {
                    sendBindSmsCode(identifyCodeEditText.getText().toString(), verifyCode != null ? verifyCode.mVerifyKey : "");
                    showLoadingPopup();
                } else {
                    ToastUtils.showToast(getActivity(), "请输入验证码", 17);
                }
            }
        });
        contentView.findViewById(R.id.fx_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyCodeDialog.dismiss();
            }
        });
        identifyCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing on every dismiss means a reopened dialog starts empty.
                identifyCodeEditText.setText("");
            }
        });
    }

    /**
     * The protocol object is created once and reused for every reload.
     */
    private void requestVerifyCode() {
        if (verifyCodeRequest == null) {
            verifyCodeRequest = new ImgVerifyCodeProtocol();
        }
        if (verifyCodeLoading) return;
        verifyCodeLoading = true;
        verifyCodeRequest.requestImgVerifyCode("SmsCheckCode",
                new ImgVerifyCodeProtocol.ImgVerifyCodeCallback() {
                    @Override
                    public void onCodeLoaded(ImgVerifyCode data) {
                        verifyCodeLoading = false;
                        // The result is stored even while finishing, but the image and input are
                        // touched only while the dialog views exist. Clearing the input drops text
                        // typed for the previous image.
                        BindPhoneActivity.this.verifyCode = data;
                        if (isFinishing() || verifyCodeImage == null) {
                            return;
                        }
                        verifyCodeImage.setImageBitmap(data.mVerifyCode);
                        identifyCodeEditText.setText("");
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
                        ToastUtils.showToast(getActivity(),
                                "请检查你的网络", 17);
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void sendBindSmsCode(String code, String bidingKey) {
        // code and bidingKey are empty on the first send and carry the captcha text and key on a
        // resend. The phone is reread from the input at send time, and the user name is empty when
        // there is no current user.
        CurrentUserHolder userHolder = UserInfoManager.getCurrentUser();
        VerifyCodeProtocol request = new VerifyCodeProtocol(getActivity());
        request.sendVerifyCodeWithName(phoneInput.getText().trim(),
                2, code, bidingKey,
                userHolder != null ? userHolder.getUserName() : "",
                new VerifyCodeProtocol.SendCodeCallback() {

                    @Override
                    public void onSendSuccess(int type, int percent) {
                        // The helper watches for the incoming SMS on handler and fills the code
                        // field when one arrives.
                        mobileHelper.listenForSmsCode(handler, new FxMobileHelper.SmsCodeCallback() {
                            @Override
                            public void onSmsCodeReceived(String code) {
                                if (identifyCodeInput != null) {
                                    identifyCodeInput.setText(code);
                                }
                            }
                        });
                        // The button becomes non-clickable right away, before message 1 is
                        // handled, so a quick second tap cannot send again.
                        getCodeButton.setClickable(false);
                        getCodeButton.setTextColor(getResources()
                                .getColor(R.color.fx3_default_gray3));
                        handler.sendEmptyMessage(1);

                        dismissIdentifyCodeDialog();
                        hideLoadingPopup();

                    }

                    @Override
                    public void onSendFailure(int errorCode, String msg) {
                        if (getActivity() == null || isFinishing()) return;
                        // 30709 opens the captcha dialog. 20021 and 20020 reload the image and
                        // clear the typed text while the dialog stays open. Any other code closes
                        // the dialog and shows the message.
                        if (errorCode == 30709) {
                            showIdentifyCodeDialog();
                        } else if (errorCode == 20021 || errorCode == 20020) {
                            requestVerifyCode();
                            if (identifyCodeEditText != null) {
                                identifyCodeEditText.setText("");
                            }
                        } else {
                            dismissIdentifyCodeDialog();
                            ToastUtils.showToast(getActivity(), msg, 17);
                        }
                        // Every failure branch hides the loading popup. A failure that arrives
                        // after the activity started finishing returns early and does nothing.
                        hideLoadingPopup();
                    }

                    @Override
                    public void onSendStart() {
                        ToastUtils.showToast(getActivity(), R.string.fx_common_user_modul_no_network);
                        hideLoadingPopup();

                    }
                });
    }

    /**
     * Non-focusable and non-touchable, so the dialog underneath keeps receiving input.
     */
    private void showLoadingPopup() {
        if (loadingPopup == null) {
            loadingPopup = new SafePopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(getActivity(), R.layout.fx3_loading_toast_layout, null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }

        // Placed at the bottom of the dialog's decor view, offset upward by 20dp. It is not shown
        // at all when there is no dialog window.
        if (loadingPopup != null && !loadingPopup.isShowing()) {
            if (identifyCodeDialog != null && identifyCodeDialog.getWindow() != null) {
                loadingPopup.showAtLocation(identifyCodeDialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, -DisplayUtils.dip2px(getActivity(), 20.0f));
            }
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void hideLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

}
