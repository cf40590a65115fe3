/*
 * Runs a single screen that takes a phone number and an SMS code and, depending on the entry code
 * in fromSource, binds a phone, replaces an old phone, checks a code before a password change, or
 * logs in with an account while binding. onCreate reads the arguments, and initViews then calls
 * setupByFromSource to pick the hint, the button label and requestType. The get-code button goes
 * through requestValidateCode, which starts the CountdownHandler ticks, and the finish button goes
 * through submit, which sends each source to its protocol call and then to onBindSuccess. The
 * fields fromSource, requestType, countdown and loggingIn are shared by these steps and callbacks.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.modul.user.helper.FxMobileHelper;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.model.TextOption;
import com.zaltatro.fanxing.core.protocol.account.MobileUpdateProtocol;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.coremodule.login.verifycode.ImgVerifyCodeDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * @ClassName: SVBindPhoneFragment
 * @Description: 短视频 绑定手机与更改手机时使用
 */
public class SVBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private TextView hintText;
    private FXInputEditText phoneInput;
    private FXInputEditText identifyCodeInput;
    private FXInputEditText pwdInput;
    private Button finishButton;
    private Button getCodeButton;
    private View pwdLayout;
    private View pwdDivider;
    /**
     * Drives the resend countdown on the main thread. It is created in onCreate, so it exists
     * before any code request can start it.
     */
    private CountdownHandler handler;
    /**
     * Holds the seconds left before the get-code button is enabled again. The first countdown
     * starts at 60, and the handler's end message resets it to 30, so each later countdown in the
     * same fragment runs 30 seconds.
     */
    private int countdown = 60;
    private FxMobileHelper mobileHelper;
    /**
     * Holds the loading popup, which is created on the first showLoading call and reused after
     * that.
     */
    private PopupWindow popupWindow;
    private String phone;
    //更改手机需要的参数
    private String oldPhone = "";
    private String oldValidateCode = "";
    /**
     * Holds the entry code, read from the arguments and 1 when none is given. It picks the layout,
     * the requestType, the submit path and the after-success behaviour.
     */
    private int fromSource = 1;
    //是否正在执行帐号登录
    private boolean loggingIn = false;
    //帐号与密码登录与绑定接口共用
    private String account;
    private String pwdMd5;
    /**
     * Holds the code type sent with verify-code requests and code checks. setupByFromSource sets
     * it, and any source it does not list keeps 0.
     */
    private int requestType;

    /**
     * Holds the image verification dialog, which is built lazily the first time a send failure
     * asks for it.
     */
    private ImgVerifyCodeDialog imgVerifyDialog;
    private String imgVerifyPhone;
    private int imgVerifyType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, fromSource stays 1 and the screen behaves as a new bind.
        Bundle args = getArguments();
        if (args != null) {
            fromSource = args.getInt("KEY_FROM_SOURCE", 1);
            if (fromSource == 8) {//帐号登录 未绑定
                account = args.getString("KEY_USER_ACCOUNT");
                pwdMd5 = args.getString("KEY_USER_PWDMD");
                // finish() does not end onCreate, so the top bar, helper and handler are still set
                // up while the host closes.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwdMd5)) {
                    ToastUtils.showToast(getContext(), "数据异常，请返回重新输入帐号密码");
                    getActivity().finish();
                }
            } else if (fromSource == 5) {
                // Source 5 receives a fixed phone here. setupByFromSource later shows it
                // read-only, and autoRequestCode sends a code to it.
                phone = args.getString("KEY_USER_PHONE");
            } else if (fromSource == 6) {//更改手机号
                oldPhone = args.getString("KEY_OLD_PHONE_NUMBER");
                oldValidateCode = args.getString("KEY_OLD_VALIDATE_CODE");
                if (TextUtils.isEmpty(oldPhone) || TextUtils.isEmpty(oldValidateCode)) {
                    ToastUtils.showToast(getContext(), "数据异常，请返回重新输入帐号密码");
                    getActivity().finish();
                }
            }
        }
        // For source 7 this casts the host to BaseUIActivity, as addSkipButton does.
        updateTopBar();
        // The helper checks phone and code format and listens for incoming SMS codes, and
        // onDestroy releases it.
        mobileHelper = new FxMobileHelper(getActivity());
        handler = new CountdownHandler(this);
    }

    /**
     * @Title: updateTopBar
     * @Description: 主登录时背景色不一样
     */
    private void updateTopBar() {
        // Only the main-login entry, source 7, gets the different title bar background.
        if (fromSource == 7) {
            ((BaseUIActivity) getActivity()).getTopBar().getTitleBar().setBackgroundResource(R.drawable.sv_main_login_top_title_background);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sv_bindphone_fragment, container, false);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        initViews(contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released when the fragment is destroyed, which ends any SMS listening it
        // started.
        if (mobileHelper != null) {
            mobileHelper.release();
        }
    }

    //初始化界面
    private void initViews(View view) {
        hintText = findView(view, R.id.sv_bindphone_hint_tv);
        phoneInput = findView(view, R.id.sv_bindphone_number_input_layout);
        identifyCodeInput = findView(view, R.id.sv_bindphone_identifycode_input_layout);
        // Both inputs take numbers only, so the number keyboard opens for phone and code.
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        identifyCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = setClickListener(view, R.id.fx_btn_regpho_getcode, this);
        setClickListener(view, R.id.sv_bindphone_root_layout, this);
        finishButton = setClickListener(view, R.id.sv_bindphone_finish_btn, this);
        // The finish button is enabled only while both phone and code are non-empty. Each listener
        // disables it when its own field empties and re-enables it only if the other field already
        // has text.
        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    finishButton.setEnabled(false);
                } else {
                    if (identifyCodeInput.getText().length() > 0) {
                        finishButton.setEnabled(true);
                    }
                }
            }
        });
        identifyCodeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    finishButton.setEnabled(false);
                } else {
                    if (phoneInput.getText().length() > 0) {
                        finishButton.setEnabled(true);
                    }
                }
            }
        });
        phoneInput.getEditText().setPadding(0, 0, 0, 0);
        identifyCodeInput.getEditText().setPadding(0, 0, 0, 0);
        pwdInput = findView(view, R.id.sv_bindphone_pwd_input_layout);
        ((CheckBox) findView(view, R.id.sv_bindphone_pwd_view_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    pwdInput.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // The password row and divider stay as inflated unless source 2 finds a password already
        // set and makes them visible.
        pwdLayout = findView(view, R.id.sv_bindphone_pwd_layout);
        pwdDivider = findView(view, R.id.sv_bindphone_pwd_divider_line);

        // This order matters: setupByFromSource writes the fixed phone for source 5 before
        // autoRequestCode reads it from the input.
        setupByFromSource();
        autoRequestCode();
    }

    /**
     * @Title: setupByFromSource
     * @Description: 根据入口显示不同信息
     */
    private void setupByFromSource() {
        // An empty hint hides the hint text. Sources 1 and 2 (first-time branch aside) leave it
        // empty.
        String hintStr = "";
        String buttonStr = "";
        // Reset before the switch, so the default case sends type 0 with any code request.
        requestType = 0;
        // Sources 3 and 5 use type 4. Sources 1, 2, 4, 6, 7, 8 and 9 use type 2, and any other
        // value keeps 0 with the label "完成".
        switch (fromSource) {
            case 1://新绑定
                buttonStr = getResources().getString(R.string.sv_finish_text);
                requestType = 2;
                break;
            case 2://需要原帐号密码
                // A password status of 0 takes the first-time branch, which shows the next-step
                // label and a hint. Any other status shows the password row instead.
                if (UserInfoManager.getPwdStatus() == 0 && UserInfoManager.getPwdStatus() == 0) {//第一次设置密码
                    requestType = 2;
                    buttonStr = getResources().getString(R.string.sv_next_step_text);
                    hintStr = getResources().getString(R.string.sv_hint_modify_pwd_bind_phone_text);
                } else {
                    requestType = 2;
                    pwdLayout.setVisibility(View.VISIBLE);
                    pwdDivider.setVisibility(View.VISIBLE);
                    buttonStr = getResources().getString(R.string.sv_finish_text);
                }
                break;
            case 3:
                buttonStr = getResources().getString(R.string.sv_next_step_text);
                hintStr = getResources().getString(R.string.sv_hint_modify_pwd_validate_phone_text);
                requestType = 4;
                break;
            case 4:
                buttonStr = getResources().getString(R.string.sv_next_step_text);
                hintStr = getResources().getString(R.string.sv_hint_update_pwd_bind_phone_text);
                requestType = 2;
                break;
            case 5:
                // The phone is locked for source 5: there is no clear icon, the field is disabled
                // and recoloured, and the text is right-aligned.
                phoneInput.setShowClearIcon(false);
                phoneInput.setText(phone);
                phoneInput.getEditText().setEnabled(false);
                phoneInput.getEditText().setTextColor(getResources().getColor(R.color.skin_basic_widget));
                phoneInput.getEditText().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                buttonStr = getResources().getString(R.string.sv_next_step_text);
                hintStr = getResources().getString(R.string.sv_hint_update_pwd_validate_phone_text);
                requestType = 4;
                break;
            case 6:
                buttonStr = getResources().getString(R.string.sv_finish_text);
                hintStr = getResources().getString(R.string.sv_hint_update_phone_bind_phone_text);
                requestType = 2;
                break;
            case 7:
                buttonStr = getResources().getString(R.string.sv_bind_text);
                hintStr = getResources().getString(R.string.sv_hint_login_after_bind_phone_text);
                requestType = 2;
                // Only source 7 gets a skip button, so the user can leave without binding.
                addSkipButton();
                break;
            case 8://帐号登录 未绑定
                requestType = 2;
                buttonStr = getResources().getString(R.string.sv_finish_text);
                hintStr = getResources().getString(R.string.sv_hint_login_must_pre_bind_phone_text);
                break;
            case 9:
                requestType = 2;
                buttonStr = getResources().getString(R.string.sv_finish_text);
                hintStr = "应国家主管部门要求，发布短视频需绑定手机号";
                break;
            default:
                buttonStr = "完成";
                break;
        }
        if (!TextUtils.isEmpty(hintStr)) {
            hintText.setText(hintStr);
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
        finishButton.setText(buttonStr);
    }

    //添加跳过按钮
    private void addSkipButton() {
        // The skip label is built in code with 16dip text and 15dp by 10dp padding, converted to
        // pixels for this display.
        TextView skipView = new TextView(getContext());
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        skipView.setTextColor(getResources().getColor(R.color.skin_primary_text));
        skipView.setText("跳过");
        int hPadding = DisplayUtils.dip2px(getContext(), 15);
        int vPadding = DisplayUtils.dip2px(getContext(), 10);
        skipView.setPadding(hPadding, vPadding, hPadding, vPadding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        ((com.zaltatro.shortvideoapp.common.BaseUIActivity) getActivity()).setTopRightView(skipView, lp);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping just closes the host, with no bind, no result set and no event.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click passes through LoginChecker.check first. When it fails, nothing happens, and
        // that includes hiding the keyboard.
        if (!LoginChecker.check()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.fx_btn_regpho_getcode) {
            // The typed number is trimmed, and a number that fails checkPhoneNumber sends no
            // request.
            String phone = phoneInput.getText().trim();
            if (mobileHelper.checkPhoneNumber(phone)) {
                requestValidateCode(phone, requestType, null, null);
            }
        } else if (id == R.id.sv_bindphone_finish_btn) {//提交
            submit();
        } else if (id == R.id.sv_bindphone_root_layout) {//根布局 取消键盘
            // A tap on the empty root area hides the soft keyboard.
            DisplayUtils.hideSoftInput(getActivity());
        }
    }

    private void autoRequestCode() {
        // Only source 5 requests a code on its own as the view opens, using the fixed phone set by
        // setupByFromSource.
        if (fromSource == 5) {//特殊 发送验证码到身份校验的手机号 只需要获取手机号
            String phone = phoneInput.getText().trim();
            if (mobileHelper.checkPhoneNumber(phone)) {
                requestValidateCode(phone, requestType, null, null);
            }
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // The keyboard is hidden first, and then phone and code must both pass the helper's checks
        // before any request goes out.
        DisplayUtils.hideSoftInput(getActivity());
        String phone = phoneInput.getText().trim();    // 手机号码
        String identifyCode = identifyCodeInput.getText().trim();    // 验证码
        if (!mobileHelper.checkPhoneNumber(phone)) {
            return;
        }
        if (!mobileHelper.isMobileCodeValid(identifyCode)) {
            return;
        }
        // Sources 1, 2, 4, 7 and 9 bind with an empty old phone. Source 5 only checks the code,
        // source 6 swaps the old phone for the new one, and source 8 logs in. Other sources do
        // nothing.
        switch (fromSource) {
            case 1://新绑定
            case 2://需要原帐号密码
            case 7://登录后绑定
                bindPhoneRequest((int) UserInfoManager.getUserId(), "", phone, identifyCode);
                break;
            case 4://修改密码 已通过身份校验
                bindPhoneRequest((int) UserInfoManager.getUserId(), "", phone, identifyCode);
                break;
            case 5://通过身份校验
                bindWithCode(phone, identifyCode);
                break;
            case 6://更改手机号
                bindPhoneWithPwd((int) UserInfoManager.getUserId(), oldPhone, phone, oldValidateCode, identifyCode);
                break;
            case 8://帐号登录 未绑定
                // The login path reads and checks the inputs again itself, because it also guards
                // against repeat taps.
                loginWithAccount();
                break;
            case 9://发布短视频需绑定手机号
                bindPhoneRequest((int) UserInfoManager.getUserId(), "", phone, identifyCode);
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void requestValidateCode(String phone, int type, String imgTicket, String ticketCode) {
        // The loading popup opens before the request. The success, failure and start callbacks
        // each close it.
        showLoading();
        CurrentUserHolder user = UserInfoManager.getCurrentUser();
        new VerifyCodeProtocol(getActivity()).sendVerifyCodeWithName(phone, type, imgTicket,
                ticketCode, user != null ? user.getUserName() : "", new VerifyCodeProtocol.SendCodeCallback() {
                    @Override
                    public void onSendSuccess(int statusCode, int leftSecond) {
                        // A callback that arrives after the host has finished or detached returns
                        // before touching any view.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        ToastUtils.showToast(AppContext.getContext(), R.string.sv_toast_has_send_validate_code_text, Gravity.CENTER);
                        // 自己扫描短信验证码
                        mobileHelper.listenForSmsCode(handler, new FxMobileHelper.SmsCodeCallback() {
                            @Override
                            public void onSmsCodeReceived(String smsCode) {
                                if (identifyCodeInput != null) {
                                    identifyCodeInput.setText(smsCode);
                                }
                            }
                        });

                        // The button is disabled at once, and message 1 then starts the countdown
                        // ticks.
                        getCodeButton.setEnabled(false);
                        handler.sendEmptyMessage(1);
                        dismissLoading();
                        // Closes the image dialog, since a successful send may have come from a
                        // ticket entered there.
                        dismissImgVerifyCode();
                    }

                    @Override
                    public void onSendFailure(int code, String msg) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            // An empty server message falls back to a generic failure text.
                            msg = "获取验证码失败";
                        }
                        ToastUtils.showToast(getActivity(), msg, Gravity.CENTER);
                        // These three failure codes open the image verification dialog for the
                        // same phone and type. Its result calls requestValidateCode again with a
                        // ticket.
                        if (code == 30709 || code == 20021 || code == 20020) {
                            showImgVerifyCode(phone, type);
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onSendStart() {
                        // This callback shows the no-network toast and closes the loading popup.
                        ToastUtils.showToast(getActivity(), R.string.fx_common_user_modul_no_network);
                        dismissLoading();
                    }
                });
    }

    //校验验证码后进入修改密码
    private void bindWithCode(String phone, String code) {
        showLoading();
        // Checks the code with requestType, which is 4 for source 5. Success opens the
        // update-password screen and leaves this activity open.
        new VerifyCodeProtocol(getContext()).checkVerifyCode(phone, requestType, code, new VerifyCodeProtocol.CheckCodeCallback() {
            @Override
            public void onCheckSuccess() {
                // Each callback returns before touching the UI when isHostInvalid() is true.
                if (isHostInvalid()) {
                    return;
                }
                dismissLoading();
                ActivityHelper.openUpdatePassword(getActivity());
            }

            @Override
            public void onCheckFailure(String msg) {
                if (isHostInvalid()) {
                    return;
                }
                dismissLoading();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(getActivity(), msg);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_mobile_code_fault);
                }
            }

            @Override
            public void onCheckCancel() {
                if (isHostInvalid()) {
                    return;
                }
                dismissLoading();
                ToastUtils.showToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    // 展示图片验证码弹框
    private void showImgVerifyCode(final String phone, final int type) {
        // The dialog is built once and then only reshown. Its listener uses the phone and type
        // from the latest call.
        imgVerifyPhone = phone;
        imgVerifyType = type;
        if (imgVerifyDialog == null) {
            imgVerifyDialog = new ImgVerifyCodeDialog(getActivity(), new ImgVerifyCodeDialog.ImgVerifyCodeListener() {
                @Override
                public void onImgVerifyCodeResult(String ticket, String ticketCode) {
                    // If the dialog returns an empty ticket or code, nothing is sent and no
                    // loading is shown.
                    if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(ticketCode)) {
                        requestValidateCode(imgVerifyPhone, imgVerifyType, ticket, ticketCode);

                        // requestValidateCode has already shown the popup, so this call finds it
                        // showing and changes nothing.
                        showLoading();
                    }
                }
            });
            imgVerifyDialog.show();
        } else {
            if (!imgVerifyDialog.isShowing()) {
                imgVerifyDialog.show();
            }
        }
    }

    // 隐藏图片验证码弹框
    private void dismissImgVerifyCode() {
        // Nothing happens if the dialog was never built.
        if (imgVerifyDialog != null) {
            imgVerifyDialog.dismiss();
        }
    }

    //绑定手机号
    private void bindPhoneRequest(int userId, String oldPhone, final String newPhone, String code) {
        // Binds the new number with the user id and code, and no loading popup is shown for it.
        // Success goes to onBindSuccess, and errors become a toast.
        new MobileUpdateProtocol(getActivity()).updateLoginMobile(userId, oldPhone, newPhone, code, new MobileUpdateProtocol.MobileUpdateCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                onBindSuccess(newPhone);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Uses the server message when there is one, and otherwise maps the error code
                // through getBindErrorMsg.
                String str = TextUtils.isEmpty(errorMsg) ? getBindErrorMsg(errorCode) : errorMsg;
                ToastUtils.showToast(getActivity(), str);
            }
        });
    }

    //更改手机  用oldPhone与旧验证码修改
    private void bindPhoneWithPwd(long userId, String oldPhone, final String newPhone, String oldCode, String newCode) {
        // Source 6 sends the old phone and old code passed in the arguments along with the new
        // phone and new code.
        new MobileUpdateProtocol(getActivity()).updateOldMobile(userId, oldPhone, newPhone, oldCode, newCode, new MobileUpdateProtocol.MobileUpdateCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                onBindSuccess(newPhone);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                String str = TextUtils.isEmpty(errorMsg) ? getBindErrorMsg(errorCode) : errorMsg;
                ToastUtils.showToast(getActivity(), str);
            }
        });
    }

    /**
     * @param phone
     * @Title: onBindSuccess
     * @Description: 绑定成功
     */
    private void onBindSuccess(String phone) {
        // Returns without acting when isHostInvalid() is true.
        if (isHostInvalid()) {
            return;
        }
        // Source 9 only marks the phone as bound and closes. Sources 1, 2 (password set) and 6
        // toast, close, post the event and mark bound. Source 4 keeps the activity and opens
        // password update, and source 7 marks bound without posting the event.
        switch (fromSource) {
            case 9:
                UserInfoManager.setBindMobile(1);
                getActivity().finish();
                break;
            case 1:
                ToastUtils.showToast(getActivity(), R.string.fx_bindmobile_success);
                getActivity().finish();
                postBindEvent(phone);
                UserInfoManager.setBindMobile(1);
                break;
            case 2://需要原帐号密码
                if (UserInfoManager.getPwdStatus() == 0 && UserInfoManager.getPwdStatus() == 0) {//第一次设置密码 通过身份校验获取
                    // A first-time password opens set-password and, on this path, neither marks
                    // the phone as bound nor posts the event.
                    ActivityHelper.openSetPassword(getContext());
                } else {//常规绑定
                    ToastUtils.showToast(getActivity(), R.string.fx_bindmobile_success);
                    getActivity().finish();
                    postBindEvent(phone);
                    UserInfoManager.setBindMobile(1);
                }
                break;
            case 4://修改密码 已通过身份校验
                ToastUtils.showToast(getActivity(), R.string.fx_bindmobile_success);
                postBindEvent(phone);
                UserInfoManager.setBindMobile(1);
                ActivityHelper.openUpdatePassword(getContext());
                break;
            case 6://更改手机号
                StatisticsReporter.onEvent("dk_setting_edit_phone_success");
                ToastUtils.showToast(getActivity(), R.string.fx_bindmobile_success);
                Intent intent = new Intent(getActivity(), SettingAdminAccountActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to the settings account screen if it is already
                // in the back stack, closing the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                postBindEvent(phone);
                UserInfoManager.setBindMobile(1);
                break;
            case 7:
                UserInfoManager.setBindMobile(1);
                ToastUtils.showToast(getActivity(), R.string.fx_bindmobile_success);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void postBindEvent(String phone) {
        // Tells subscribers on the default EventBus which number is now bound.
        EventBus.getDefault().post(new TextOption(phone));
    }

    //帐号登录 完成
    private void loginWithAccount() {
        // A repeat tap while loggingIn is true returns here. Each callback clears the flag once
        // its host is still valid.
        if (loggingIn) {
            return;
        }
        String code = identifyCodeInput.getText().trim();
        String bindPhone = phoneInput.getText().trim();
        if (!mobileHelper.checkPhoneNumber(bindPhone)) {
            return;
        }
        if (!mobileHelper.isMobileCodeValid(code)) {
            return;
        }
        loggingIn = true;
        showLoading();
        // The account and MD5 password come from the arguments. The bind phone and SMS code ride
        // along on the same login call.
        UserHelper.loginByAccountDetailed(getActivity(), account, pwdMd5, null, null, bindPhone, code, new LoginCallback() {
            @Override
            public void onSuccess(LoginUser user) {
                if (isHostInvalid()) {
                    return;
                }
                // Stores the account login as the last login way in shared preferences.
                SharedPreferencesUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_ACCOUNT_LOGIN_VALUE");
                dismissLoading();
                loggingIn = false;
                ToastUtils.showToast(getActivity(), "登录成功");
                // RESULT_OK tells the caller that the login and the bind succeeded before this
                // activity closes.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String expireDate) {
                if (isHostInvalid()) {
                    return;
                }
                dismissLoading();
                loggingIn = false;
                String str = TextUtils.isEmpty(errorMsg) ? "登录失败" : errorMsg;
                ToastUtils.showToast(getActivity(), str);
            }

            @Override
            public void onNetworkError() {
                if (isHostInvalid()) {
                    return;
                }
                dismissLoading();
                loggingIn = false;
                ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
            }
        });
    }

    private String getBindErrorMsg(int errrorCode) {
        String errorMsg = "绑定失败";
        // For example, 30733 or 30799 gives the already-bound text, 30730 gives the wrong-password
        // text, -1 gives no network, and any other code gives "绑定失败".
        if (30733 == errrorCode || 30799 == errrorCode) {
            errorMsg = getString(R.string.fx_bindmobile_already_binded);
        } else if (30730 == errrorCode) {
            errorMsg = getString(R.string.fx_bindmobile_errorpassword);
        } else if (-1 == errrorCode) {
            errorMsg = getResources().getString(R.string.fx_bindmobile_no_network);
        }
        return errorMsg;
    }

    private void showLoading() {
        // The popup cannot take focus or touches, so the screen stays as it is and key input still
        // reaches the activity. An empty BitmapDrawable is set as its background.
        if (popupWindow == null) {
            popupWindow = new SafePopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(View.inflate(getActivity(), R.layout.fx3_loading_toast_layout, null));
            popupWindow.setFocusable(false);
            popupWindow.setTouchable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // It is shown only when not already showing and while attached to an activity, centred on
        // the decor view.
        if (!popupWindow.isShowing() && getActivity() != null) {
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoading() {
        // Dismissing is safe to repeat, because it acts only on a popup that exists and is
        // showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    // 倒计时
    private static class CountdownHandler extends Handler {
        /**
         * Holds the fragment weakly, so delayed tick messages do not keep a destroyed fragment in
         * memory.
         */
        WeakReference<SVBindPhoneFragment> ref;

        public CountdownHandler(SVBindPhoneFragment fragment) {
            this.ref = new WeakReference<SVBindPhoneFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SVBindPhoneFragment fragment = ref.get();
            // Ticks are dropped once the fragment is gone or its activity is finishing, which
            // stops the countdown chain.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            // Message 1 starts, 2 ticks each second, -1 redraws the label, and 0 ends. Tracing a
            // first run: 60 drops to 59 and shows "…59s", and after 59 more ticks the count
            // reaches 0 and the button is enabled.
            switch (msg.what) {
                case -1: // 刷新倒计时文字
                    fragment.getCodeButton.setText(fragment.getResources().getString(R.string.fx_regpho_btn_regetcode_text) + fragment.countdown + "s");
                    break;
                case 1: // 开始倒计时
                    fragment.getCodeButton.setEnabled(false);
                    // Removing pending ticks first keeps a second start from running two tick
                    // chains at once.
                    fragment.handler.removeMessages(2);
                    fragment.handler.sendEmptyMessage(2);
                    break;
                case 0: // 倒计时结束
                    fragment.getCodeButton.setEnabled(true);
                    // The next countdown starts from 30, not the initial 60.
                    fragment.countdown = 30;

                    //恢复“获取验证码”按钮文字
                    fragment.getCodeButton.setText(fragment.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                    break;
                case 2: // 每秒递减
                    fragment.countdown--;
                    // The redraw is queued before the end message, so at 0 the label briefly shows
                    // "…0s" before message 0 restores the get-code text.
                    fragment.handler.sendEmptyMessage(-1);
                    if (fragment.countdown <= 0) {
                        fragment.handler.sendEmptyMessage(0);
                    } else {
                        // Clears any queued tick before scheduling the next one, so exactly one
                        // tick is pending at a time.
                        fragment.handler.removeMessages(2);
                        fragment.handler.sendEmptyMessageDelayed(2, 1000L);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
