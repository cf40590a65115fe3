/*
 * Lets the user enter the SMS verification code for a mobile number taken from the launching
 * intent, then either logs in or verifies the code and registers the number. Digits come from a
 * custom on-screen keypad through the KeyboardCallback methods, while the system keyboard is kept
 * hidden. A Timer posts a tick every second to CountdownHandler, which runs on the main thread and
 * updates the resend label from resendCountdown. Auto-read SMS codes and the results of the code
 * check are also posted to that handler. initViews must run before startCountdown, because it
 * creates the handler that the ticks use.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.FxMobileHelper;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.input.KeyboardCallback;
import com.zaltatro.fanxing.modul.input.StarbeansKeyboard;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.multiaccount.MultiAccountDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入验证码界面
 */
public class MobileCodeActivity extends BaseUIActivity implements View.OnClickListener, KeyboardCallback {

    /**
     * Intent extra keys: the phone number to show and send codes to, and the starting value of
     * registerMode.
     */
    public static final String KEY_MOBILE_NUMBER = "key_mobile_number";
    public static final String KEY_IS_REGISTER = "key_is_register";

    private StarbeansKeyboard inputPanel;
    private Button loginButton;
    private TextView resendView;
    /**
     * Each tick shows this value and then lowers it by one. From 30, the label reads "(30s)" down
     * to "(1s)" over 30 ticks, and the 31st tick shows the plain resend text.
     */
    private int resendCountdown = 30; //重发验证码计时
    private String mobileNumber;
    private FxMobileHelper mobileHelper;
    private CountdownHandler handler;
    private Timer countdownTimer;
    private TimerTask countdownTask;

    private FXInputEditText codeInput;

    /**
     * Reused for every countdown label and emptied before each rebuild, so text from earlier ticks
     * is never left in it.
     */
    private StringBuilder textBuffer;
    /**
     * Filled in by the CountdownHandler constructor, so it is set before any tick reads it.
     */
    private Resources resources;
    private VerifyCodeProtocol sendCodeHelper;

    /**
     * Picks the branch in loginWithCode: true logs in by phone, false checks the code and then
     * registers. It starts from the intent extra and is reset each time a code is sent.
     */
    private boolean registerMode;// 是否注册模式

    //注册状态
    public static final int STATUS_REGISTED = 5;
    /**
     * Passed to MultiAccountDialog.show when a login needs an account choice, and to dismiss in
     * onDestroy.
     */
    private MultiAccountDialog  multiAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews creates the handler and the views, and only then does startCountdown schedule
        // ticks that post to that handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_mobile_code_activity);
        setDisplayHomeAsUpEnabled(true);
        initViews();
        setupTopRightView();
        startCountdown();
    }

    private void initViews() {
        // Created first, because the SMS listener registered just below and the countdown both
        // post to it.
        handler = new CountdownHandler(this);
        mobileHelper = new FxMobileHelper(this);
        textBuffer = new StringBuilder();
        // Codes shorter than 4 characters are dropped. Longer ones go to the handler as message 4,
        // so the input is updated on the main thread.
        mobileHelper.listenForSmsCode(handler, new FxMobileHelper.SmsCodeCallback() {
            @Override
            public void onSmsCodeReceived(String code) {
                if (code.length() < 4) return;
                Message msg = Message.obtain();
                msg.obj = code;
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });
        Intent intent = getIntent();
        mobileNumber = intent.getStringExtra(KEY_MOBILE_NUMBER);
        registerMode = intent.getBooleanExtra(KEY_IS_REGISTER, false);
        inputPanel = new StarbeansKeyboard(findViewById(R.id.root_layout), getActivity());
        inputPanel.setCallback(this);
        // Numbers of 11 or more characters are shown in groups of 3, 4 and the rest, so
        // "13812345678" becomes "138 1234 5678". The resend view is looked up and disabled only in
        // this case.
        if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.length() >= 11) {
            ((TextView) findViewById(R.id.mobile_number)).setText(
                    mobileNumber.substring(0, 3) + " " + mobileNumber.substring(3, 7) + " " + mobileNumber.substring(7));
            resendView = (TextView) findViewAndClick(R.id.resend, this);
            resendView.setEnabled(false);
        }

        codeInput = (FXInputEditText) findViewAndClick(R.id.mobile_code_input, this);
        codeInput.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputPanel != null) {
                    inputPanel.show();
                }
            }
        });
        // Stops the system keyboard from opening, so only the custom keypad enters digits. Focus
        // and a visible cursor keep the field looking active.
        hideSoftInputMethod(codeInput.getEditText());
        codeInput.getEditText().requestFocus();
        codeInput.getEditText().setCursorVisible(true);
        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                // The login button turns on at 4 characters: "123" keeps it off and "1234" turns
                // it on.
                if (TextUtils.isEmpty(s) || s.length() < 4) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });

        loginButton = (Button) findViewAndClick(R.id.fx_login_button, this);
        getTopBar().getTopLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void setupTopRightView() {
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(getResources().getColor(R.color.fx_white));
        textView.setPadding(0, 0, 30, 0);
        textView.setText("遇到问题");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.openFeedback(getActivity());
            }
        });
        setTopRightView(textView);
    }

    @Override
    public void addWord(String word) {
        // The keypad's cancel key closes the panel instead of typing, but only when the panel
        // exists.
        if (word.equals(getResources().getString(R.string.fx_fastlogin_mobile_code_cancel))) {
            if (inputPanel != null) {
                inputPanel.hide();
                return;
            }
        }
        if (codeInput != null) {
            // A word is appended only while the text is shorter than 11 characters. The selection
            // is then moved to the end so the cursor follows the new input.
            if (TextUtils.isEmpty(codeInput.getText())) {
                codeInput.setText(word);
            } else if (codeInput.getText().length() < 11) {
                codeInput.setText(codeInput.getText() + word);
            }
            codeInput.setSelection(codeInput.getText().length());
        }
    }

    @Override
    public void deleteWord() {
        // Removes the last character, so "1234" becomes "123". Empty text is left as it is.
        if (codeInput != null && !TextUtils.isEmpty(codeInput.getText())) {
            codeInput.setText(codeInput.getText().substring(0, codeInput.getText().length() - 1));
        }
    }

    private void startCountdown() {
        // The timer and task are created only when missing, and stopCountdown nulls them out.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so it only posts message 1. The handler does
                    // the view work.
                    handler.sendEmptyMessage(1);
                }
            };
        }
        // The first tick comes at once and then one every 1000 ms.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    private void stopCountdown() {
        // Both the task and the timer are cancelled and cleared, so no tick is posted after this.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, releases the SMS listener and closes any open account-choice dialog.
        super.onDestroy();
        stopCountdown();
        if (mobileHelper != null) {
            mobileHelper.release();
        }
        MultiAccountDialog.dismiss(multiAccount);
    }

    /**
     * Holds the activity only through a weak reference, so pending timer ticks and SMS messages do
     * not keep a closed screen alive. Every message is dropped once the activity is gone or
     * finishing. Message 1 is a countdown tick, message 2 carries a checked code to register with,
     * message 3 re-enables login and message 4 carries an auto-read code.
     */
    private static class CountdownHandler extends Handler {

        private final WeakReference<MobileCodeActivity> activityRef;

        public CountdownHandler(MobileCodeActivity a) {
            // A weak reference lets a destroyed activity be collected even while messages are
            // still queued.
            activityRef = new WeakReference<MobileCodeActivity>(a);
            MobileCodeActivity activity = activityRef.get();
            // Reads through the reference right away, while the activity is still strongly held by
            // the caller.
            activity.resources = activity.getResources();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MobileCodeActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1: //倒计时
                    // Once the value reaches 0 it is never lowered again. Each later tick sets the
                    // plain resend text and enables the view again.
                    if (activity.resendCountdown > 0) {
                        activity.textBuffer.delete(0, activity.textBuffer.length());
                        activity.textBuffer.append(activity.resources.getString(R.string.fx_fastlogin_mobile_code_resend))
                                .append("(")
                                .append(activity.resendCountdown--)
                                .append("s)");
                        activity.resendView.setText(activity.textBuffer);
                    } else if (activity.resendCountdown == 0) {
                        activity.resendView.setText(R.string.fx_fastlogin_mobile_code_resend);
                        activity.resendView.setEnabled(true);
                    }
                    break;
                case 2:
                    // Message 2 arrives only after onCheckSuccess, so registration uses a code the
                    // check accepted.
                    activity.registerWithCode((String) msg.obj);
                    break;
                case 3:
                    activity.loginButton.setEnabled(true);
                    break;
                case 4:
                    String markCode = (String) msg.obj;
                    if (activity.codeInput != null) {
                        // Setting the text fires the text-change listener, which turns the login
                        // button on for a code of 4 or more characters.
                        activity.codeInput.setText(markCode);
                    }
                    break;
            }
        }
    }

    /**
     * Creates the protocol helper on first use and shares it with the check path in loginWithCode.
     */
    private void sendMobileCode(String mobile) {
        if (sendCodeHelper == null) {
            sendCodeHelper = new VerifyCodeProtocol(this);
        }
        sendCodeHelper.sendVerifyCode(mobile, 5, null, null, new VerifyCodeProtocol.SendCodeCallback() {

            // Each callback below returns early when the activity is gone or finishing, so toasts
            // and view updates are skipped.
            private boolean isActivityGone() {
                return getActivity() == null || getActivity().isFinishing();
            }

            @Override
            public void onSendSuccess(int sendTime, int status) {
                if (isActivityGone()) return;
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_send_code_success);
                // Starts listening again for the new SMS code, with the same 4-character minimum
                // and message 4 as in initViews.
                mobileHelper.listenForSmsCode(handler, new FxMobileHelper.SmsCodeCallback() {
                    @Override
                    public void onSmsCodeReceived(String code) {
                        if (code.length() < 4) return;
                        Message msg = Message.obtain();
                        msg.obj = code;
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                });
                // The send result decides the mode, so a number can switch between the login and
                // register paths here.
                registerMode = status == STATUS_REGISTED;
                // Disables resend and sets the count back to 30. The timer is still running, so
                // the label counts down again from 30.
                resendView.setEnabled(false);
                resendCountdown = 30;
            }

            @Override
            public void onSendFailure(int ret, String error) {
                if (isActivityGone()) return;
                ToastUtils.showToast(getActivity(), error);
            }

            @Override
            public void onSendStart() {
                if (isActivityGone()) return;
                // Shows the same no-network text that the other callbacks use.
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The four input cells and the code field all just open the keypad. The login button
        // starts a login with no account chosen.
        if (id == R.id.resend) {
            sendMobileCode(mobileNumber);
        } else if (id == R.id.input1) {
            if (inputPanel != null) {
                inputPanel.show();
            }
        } else if (id == R.id.input2) {
            if (inputPanel != null) {
                inputPanel.show();
            }
        } else if (id == R.id.input3) {
            if (inputPanel != null) {
                inputPanel.show();
            }
        } else if (id == R.id.input4) {
            if (inputPanel != null) {
                inputPanel.show();
            }
        } else if (id == R.id.fx_login_button) {
            loginWithCode(0);
        }else if(id == R.id.mobile_code_input){
            if (inputPanel != null) {
                inputPanel.show();
            }
        }
    }

    /**
     * kugouId is 0 for the first attempt and a chosen account id when called again from the
     * account dialog. The button is disabled at once to block repeat taps, and every callback
     * below turns it back on.
     */
    private void loginWithCode(long kugouId) {
        loginButton.setEnabled(false);
        textBuffer.delete(0, textBuffer.length());
        final String code = codeInput.getText();
        if (registerMode) {
            UserHelper.loginByPhone(getActivity(), mobileNumber, code, false,kugouId, new LoginCallback() {
                @Override
                public void onSuccess(LoginUser user) {
                    if (isActivityInvalid()) return;
                    loginButton.setEnabled(true);
                    SharedPreferencesUtil.put(getActivity(),"LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                    // The event is tagged "1" only when an account was chosen. For example,
                    // kugouId 123 also sends the multi-account event, while 0 sends just the plain
                    // one.
                    StatisticsReporter.onEvent("dk_login_fast_login_success", kugouId > 0 ? "1" : "");
                    if (kugouId > 0) {
                        StatisticsReporter.onEvent("dk_login_many_login_success");
                    }
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    finish();
                }

                @Override
                public void onFailure(int code, String errorMessage,String phoneNumber) {
                    if (isActivityInvalid()) return;
                    loginButton.setEnabled(true);
                    // 该手机号绑定了多个账号，让用户选择
                    if(code == 34175){
                        // The chosen account calls loginWithCode again with its id, which disables
                        // the button and sends a new request with the same code.
                        MultiAccountDialog.show(getActivity(), multiAccount, phoneNumber, new MultiAccountDialog.OnAccountSelectedListener() {
                            @Override
                            public void onAccountSelected(long kugouId) {
                                loginWithCode(kugouId);
                            }
                        });
                        return;
                    }
                    if (TextUtils.isEmpty(errorMessage)) {
                        // When the server gives no message, a default text is formatted with the
                        // numeric code.
                        errorMessage = getString(R.string.fx_login_failture_detail, code);
                    }
                    ToastUtils.showToast(getActivity(), errorMessage);
                }

                @Override
                public void onNetworkError() {
                    if (isActivityInvalid()) return;
                    loginButton.setEnabled(true);
                    ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
                }
            });
        } else {
            if (sendCodeHelper == null) {
                sendCodeHelper = new VerifyCodeProtocol(this);
            }
            // This path verifies the code first. Success posts message 2 with the code, which
            // registers the number, and failure posts message 3.
            sendCodeHelper.checkVerifyCode(mobileNumber, 1, code, new VerifyCodeProtocol.CheckCodeCallback() {
                @Override
                public void onCheckSuccess() {
                    // The code is sent to the handler as the message payload, and registration
                    // then starts from message 2.
                    Message msg = Message.obtain();
                    msg.obj = code;
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

                @Override
                public void onCheckFailure(String error) {
                    // Posts message 3 so the login button is turned on again from the handler.
                    handler.sendEmptyMessage(3);
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(getActivity(), error);
                    } else {
                        ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_mobile_code_fault);
                    }
                }

                @Override
                public void onCheckCancel() {
                    // A cancelled check shows the no-network text, and no message is sent to the
                    // handler.
                    ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
                }
            });
        }
    }

    /**
     * Registers the new number with the code that checkVerifyCode accepted. The server sends the
     * password by SMS.
     */
    private void registerWithCode(String code) {
        // Any outcome turns the login button back on. Only success records the fast-login way and
        // closes the screen.
        UserHelper.registerByPhone(getActivity(), mobileNumber, code, CacheKeyUtils.md5(""), "", -1, new LoginCallback() {
            @Override
            public void onSuccess(LoginUser user) {
                if (isActivityInvalid()) return;
                loginButton.setEnabled(true);
                SharedPreferencesUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                // The toast tells the user that registration worked and that the password comes by
                // SMS.
                ToastUtils.showToast(getActivity(), "注册成功，注意查收短信密码哦");
                finish();
            }

            @Override
            public void onFailure(int code, String errorMessage, String phoneNumber) {
                if (isActivityInvalid()) return;
                loginButton.setEnabled(true);
                // The server's message is shown as given, with no default text here.
                ToastUtils.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onNetworkError() {
                if (isActivityInvalid()) return;
                loginButton.setEnabled(true);
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    /**
     * 隐藏软件盘
     */
    public void hideSoftInputMethod(EditText editText) {
        // The window never shows the soft keyboard, and the field is also told not to open it on
        // focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        // API 16 and above uses setShowSoftInputOnFocus and API 14–15 uses
        // setSoftInputShownOnFocus. Below 14 no method is chosen.
        if (currentVersion >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }

        // With no method to call, the input type is set to none so focus cannot bring up a
        // keyboard.
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // getMethod finds only public methods. If neither name exists, the
                // NoSuchMethodException path falls back to setting the input type to none.
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                // Other reflection failures are only printed, so the field keeps its original
                // input type.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
