/*
 * Runs the account management page, which loads two facts asynchronously: whether a phone is bound
 * (and its number when it is), and whether a login password is set. Each query has a busy flag
 * that drops repeat calls, and a state field that is -1 before the first answer, 0 after a failure
 * and 1 after a success. Taps on the phone or password rows act only when both states are 1. A tap
 * that arrives before the bind query has succeeded is stored, shows a loading dialog and triggers
 * a reload, and refreshAccountState replays it once that reload answers. The two onEventMainThread
 * handlers update the shown phone number and labels from outside events.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.TextChoice;
import com.zaltatro.fanxing.core.modul.user.model.TextOption;
import com.zaltatro.fanxing.core.protocol.account.CheckUpdateProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserAccountProtocol;
import com.zaltatro.shortvideoapp.R;

import org.json.JSONObject;

/**
 * 账号管理页
 *
 */
public class SettingAdminAccountActivity extends BaseUIActivity implements View.OnClickListener {

    private TextView phoneText, pwdActionText, wxNicknameText, qqNicknameText, wbNicknameText;
    /**
     * Whether this dialog is visible is the signal dismissLoadingDialog passes to
     * refreshAccountState.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_setting_admin_account_activity);
        setTitle(R.string.sv_settings_item_admin_account);
        setDisplayHomeAsUpEnabled(true);
        phoneText = (TextView) findView(R.id.sv_id_settings_admin_phone_tv);
        pwdActionText = (TextView) findView(R.id.sv_id_settings_admin_pwd_action);
        wxNicknameText = (TextView) findView(R.id.sv_id_settings_admin_wx_nickname_tv);
        qqNicknameText = (TextView) findView(R.id.sv_id_settings_admin_qq_nickname_tv);
        wbNicknameText = (TextView) findView(R.id.sv_id_settings_admin_wb_nickname_tv);

        findViewAndClick(R.id.sv_id_settings_admin_phone, this);
        findViewAndClick(R.id.sv_id_settings_login_pwd, this);
        findViewAndClick(R.id.sv_id_settings_bind_wx, this);
        findViewAndClick(R.id.sv_id_settings_bind_qq, this);
        findViewAndClick(R.id.sv_id_settings_bind_wb, this);

        loadAccountInfo();
    }

    /**
     * 异步接口加载完成后，刷新账号安全管理状态
     */
    private void refreshAccountState() {
        // dismissLoadingDialog is true only when a loading dialog was visible, and only a tap on
        // phone or password shows one. The page of the tapped row therefore opens on its own just
        // when a tap waited for this reload. The bind state must be 1 and the password status
        // already known.
        boolean needRefresh = dismissLoadingDialog();
        // A bindMobileState of 1 means the query succeeded, not that a phone is bound; mobileBound
        // holds that. After a failed reload the method returns here with the dialog already
        // closed, and the pending tap is dropped.
        if (bindMobileState != 1) {
            return;
        }
        // The password query never calls this method. So if the password status is still unknown
        // when the bind reload answers, the pending tap is not replayed and the user has to tap
        // again.
        if (needRefresh && pwdStatusState == 1) {
            //跳转到对应的页面
            onClick(pendingClickView);
        }
    }

    private boolean bindMobileRequesting = false;//是否正在请求绑定手机接口
    private int bindMobileState = -1;//绑定手机接口状态:-1(未请求),0(请求失败),1(请求成功)
    private boolean pwdStatusRequesting = false;//是否正在请求密码状态接口
    private int pwdStatusState = -1;//密码状态接口状态:-1(未请求),0(请求失败),1(请求成功)
    private boolean mobileBound = false;//手机号是否绑定
    private boolean pwdSet = false;//密码是否设置
    private View pendingClickView;//等待绑定手机接口返回的点击项

    /**
     * Both queries start together and can finish in either order; only the bind query's callbacks
     * go through refreshAccountState.
     */
    private void loadAccountInfo() {
        UserInfoManager.setPwdStatus(UserInfoManager.getPwdStatus());

        //1、绑定手机
        loadBindMobile(UserInfoManager.getUserId(), UserInfoManager.getToken());
        //2、密码设置情况
        queryPwdStatus();
    }

    /**
     * Holds the unmasked number. It is set by the bind query when a phone is bound and by the
     * TextOption event, and it is passed on to the change-phone page and the password page.
     */
    private String userPhone = "";

    /**
     * 接收去绑定事件
     */
    public void onEventMainThread(TextOption vVerifyToBindPhone) {
        if (vVerifyToBindPhone == null) {
            return;
        }
        // The event text becomes the stored number, and the display masks its middle four digits:
        // "12345678901" shows as "123****8901". A string without a run of 11 digits is shown
        // unchanged. mobileBound keeps its earlier value.
        userPhone = vVerifyToBindPhone.text;
        phoneText.setText(userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        // The label and pwdSet change only when the saved status is nonzero; a zero leaves both as
        // they were.
        if (UserInfoManager.getPwdStatus() != 0) {
            pwdSet = true;
            pwdActionText.setText("修改");
        }
    }

    /**
     * 接收事件，重置手机绑定状态
     */
    public void onEventMainThread(TextChoice choice) {
        if (choice == null) {
            return;
        }
        // This handler resets only mobileBound and the label. bindMobileState stays 1 if it
        // already was, so a later phone tap, with the password status known, opens the bind page
        // (type 1) at once without a reload.
        mobileBound = false;
        phoneText.setText("设置");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_id_settings_admin_phone) {
            //检查手机绑定情况
            if (bindMobileState != 1) {
                //手机绑定接口处理中...
                pendingClickView = v;
                // The tap is stored before the reload so that refreshAccountState can pass it to
                // onClick again; the visible dialog marks that a tap is waiting.
                showLoading("");
                //加载绑定手机接口
                loadBindMobile(UserInfoManager.getUserId(), UserInfoManager.getToken());
            } else {
                //检查设置密码的情况
                if (pwdStatusState != 1) {
                    //密码状态接口处理中...
                    queryPwdStatus();
                    ToastUtils.showToast(getActivity(), "");
                } else {
                    //密码状态接口处理成功
                    if (mobileBound) {
                        //更换手机号页面
                        openChangePhonePage();
                    } else {
                        //绑定手机页面
                        openVerifyPage(1, "绑定手机", "");
                    }
                }
            }
        } else if (id == R.id.sv_id_settings_login_pwd) {
            // 密码
            //检查手机绑定情况
            if (bindMobileState != 1) {
                //手机绑定接口处理中...
                pendingClickView = v;
                // As on the phone row, the tap waits for the bind reload and is replayed from
                // refreshAccountState.
                showLoading("");
                //加载绑定手机接口
                loadBindMobile(UserInfoManager.getUserId(), UserInfoManager.getToken());
            } else {
                //检查设置密码的情况
                if (pwdStatusState != 1) {
                    //密码状态接口处理中...
                    queryPwdStatus();
                } else {
                    //密码状态接口处理成功
                    openPasswordPage();
                }
            }
        } else if (id == R.id.sv_id_settings_bind_wx || id == R.id.sv_id_settings_bind_qq || id == R.id.sv_id_settings_bind_wb) {
            //微信、QQ、微博：暂无处理
        }
    }

    /**
     * Example: pwdSet true and mobileBound false give type 4 with the modify-password title, while
     * pwdSet false and mobileBound true give type 3 with the set-password title. The stored
     * unmasked number, which may be empty, goes along as the last argument.
     */
    private void openPasswordPage() {
        //5、已设置密码且已绑定手机
        //4、已设置密码未绑定手机
        //3、未设置密码已绑定手机
        //2、未设置密码未绑定手机
        int type = 0;
        String text = "";
        if (!pwdSet) {
            type = (mobileBound) ? 3 : 2;
            text = "设置密码";
        } else {
            type = (mobileBound) ? 5 : 4;
            text = "修改密码";
        }
        openVerifyPage(type, text, userPhone);
    }

    /**
     * 打开更换手机号页面
     */
    private void openChangePhonePage() {
        // SVCommonFragmentActivity hosts the page. It receives the fragment's class name, the
        // title, the stored unmasked number and a source value of -1 as extras.
        Intent i = new Intent(getActivity(), SVCommonFragmentActivity.class);
        i.putExtra("KEY_EXTRA_CLASS", SVGetValidateCodeFragment.class.getName());
        i.putExtra("KEY_EXTRA_TITLE", "更换手机号");
        i.putExtra("KEY_USER_PHONE", userPhone);
        i.putExtra("KEY_FROM_SOURCE", -1);
        startActivity(i);
    }

    /**
     * The order changes on the way through: ActivityHelper.openBindPhone takes the title (from)
     * before the type, and then the number text.
     */
    private void openVerifyPage(final int type, final String from, final String text) {
        ActivityHelper.openBindPhone(getActivity(), from, type, text);
    }


    /**
     * 加载手机绑定信息
     *
     * @param userId
     */
    public void loadBindMobile(final long userId, final String token) {
        // Drops overlapping requests. Every path past an isActivityInvalid check clears the flag,
        // sets bindMobileState and calls refreshAccountState.
        if (bindMobileRequesting) {
            return;
        }
        bindMobileRequesting = true;
        final UserAccountProtocol userAccountProtocol = new UserAccountProtocol(getActivity());
        userAccountProtocol.requestBindInfo((int) userId, token, new UserAccountProtocol.UserAccountCallback() {
            @Override
            public void onSuccess(JSONObject bindInfo) {
                if (isActivityInvalid()) {
                    return;
                }
                // A bound phone needs a second request to get the number, so the state becomes 1
                // only when that request answers. An unbound account is settled right away, with
                // state 1 and mobileBound false.
                if (bindInfo.optInt("bindmobile") == 1) {//为1表示已绑定
                    //已绑定
                    userAccountProtocol.requestUserInfo((int) userId, 1, token, new UserAccountProtocol.UserAccountCallback() {
                        @Override
                        public void onSuccess(JSONObject userInfo) {
                            if (isActivityInvalid()) {
                                return;
                            }
                            bindMobileRequesting = false;
                            mobileBound = true;
                            bindMobileState = 1;
                            // optString returns an empty string when login_mobile is absent; the
                            // label and userPhone are then both empty.
                            String phone = userInfo.optString("login_mobile");
                            userPhone = phone;
                            phoneText.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                            refreshAccountState();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (isActivityInvalid()) {
                                return;
                            }
                            bindMobileRequesting = false;
                            bindMobileState = 0;
                            // A failure in either request sets the state to 0, so the next phone
                            // or password tap starts a new reload.
                            phoneText.setText(getResources().getString(R.string.fx_get_bindmobile_fail));
                            refreshAccountState();
                        }
                    });
                } else {
                    bindMobileRequesting = false;
                    bindMobileState = 1;
                    mobileBound = false;
                    phoneText.setText(getResources().getString(R.string.fx_bind_mobile));
                    refreshAccountState();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isActivityInvalid()) {
                    return;
                }
                bindMobileRequesting = false;
                bindMobileState = 0;
                phoneText.setText(getResources().getString(R.string.fx_get_bindmobile_fail));
                refreshAccountState();
            }
        });

    }

    /**
     * 检查密码状态
     */
    private void queryPwdStatus() {
        // Uses the same busy-flag guard as loadBindMobile. This query's answers never call
        // refreshAccountState and never touch the loading dialog.
        if (pwdStatusRequesting) {
            return;
        }
        pwdStatusRequesting = true;
        new CheckUpdateProtocol(getActivity()).checkUpdate(UserInfoManager.getUserId(), UserInfoManager.getToken(), new CheckUpdateProtocol.CheckUpdateCallback() {

            @Override
            public void onSuccess(String pwdStatus) {
                if (isActivityInvalid()) {
                    return;
                }
                pwdStatusRequesting = false;
                try {
                    // Only "0" means a password is set, and any other integer means none. Text
                    // that is not a number marks the query as failed and leaves pwdSet unchanged.
                    // The saved status is 1 for a set password and 0 for none, as its readers
                    // take it.
                    int check = Integer.parseInt(pwdStatus);
                    if (0 == check) {//已设置
                        UserInfoManager.setPwdStatus(1);
                        pwdSet = true;
                        pwdActionText.setText("修改");
                    } else {
                        UserInfoManager.setPwdStatus(0);
                        pwdSet = false;
                        pwdActionText.setText("设置");
                    }
                    pwdStatusState = 1;
                } catch (Exception e) {
                    pwdStatusState = 0;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On error, the saved status, pwdSet and the label keep their earlier values.
                // State 0 makes the next phone or password tap query again.
                pwdStatusRequesting = false;
                pwdStatusState = 0;
            }
        });

    }

    /**
     * The dialog is created once with showLoadingDefault and then reused. If creation returns
     * null, nothing is shown and the next call tries to create it again. The title goes into
     * R.id.tvLoad only when it is non-empty; both callers here pass an empty one, so the dialog's
     * default text stays.
     */
    private void showLoading(String title) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDefault(getActivity());
        }
        //创建失败则不显示
        if (loadingDialog == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            TextView loadingText = ((TextView) loadingDialog.findViewById(R.id.tvLoad));
            if (loadingText != null) {
                loadingText.setText(title);
            }
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Returns true only when this call closed a visible dialog. It returns false when no dialog
     * exists or the dialog is already hidden.
     */
    private boolean dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            return true;
        }
        return false;
    }

}
