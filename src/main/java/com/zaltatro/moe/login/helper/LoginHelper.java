/*
 * Runs the mobile-number login. sendMobileCode asks SendCodeClient for a code and toasts the
 * outcome, while login and doLogin submit number and password through LoginClient together with
 * the static selectedAccount. When the server answers error 34175, showAccountChooser parses the
 * account list from data, shows AccountChooserDialog, stores the picked entry and calls doLogin
 * again. Every doLogin response clears selectedAccount, so a selection applies to one request
 * only. Success data goes to LoginResultCallback; failures become toasts.
 */
package com.zaltatro.moe.login.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.login.LoginClient;
import com.zaltatro.common.login.SendCodeClient;
import com.zaltatro.common.login.ToastErrorCallback;
import com.zaltatro.common.login.response.SendCodeResponse;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.common.ErrorCodeMessages;
import com.zaltatro.moe.login.dialog.AccountChooserDialog;
import com.zaltatro.moe.login.entity.KugouMoreAccountInfoEntity;
import com.zaltatro.moe.login.entity.KugouUserInfoEntity;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginHelper {

    /**
     * Shared across calls; set only by a click in the chooser dialog and read by the next
     * loginByMobile.
     */
    private static KugouMoreAccountInfoEntity selectedAccount; //用户选择登录的酷狗号

    /*
     * 手机验证码
     * @param phoneString
     */
    public static void sendMobileCode(Context app_context, String phoneString) {
        // Business id 5 matches BusinessID.LOGIN.
        new SendCodeClient().sendCode(phoneString, 5, new ToastErrorCallback<SendCodeResponse>() {
            @Override
            public void onResponse(Call<SendCodeResponse> call, Response<SendCodeResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SendCodeResponse mobileCodeResponse = response.body();
                    // Only status 1 counts as sent; any other body, including status 0 with error
                    // 101, falls through to the message from getMobileCodeErrorMessage.
                    if ((mobileCodeResponse.getStatus() == 1) || (mobileCodeResponse.getStatus() == 0 && mobileCodeResponse.getErrorCode() == 101)) {
                        if (mobileCodeResponse.getStatus() == 1) {
                            ToastUtils.showToast(app_context, app_context.getResources().getString(R.string.kg_userinfo_bind_mobile_common_tip_mobile_code_sent));
                            return;
                        }
                    }
                    int errorCode = mobileCodeResponse.getErrorCode();
                    String errorMsg = mobileCodeResponse.getError();
                    String message = SendCodeResponse.getMobileCodeErrorMessage(app_context, errorCode, errorMsg);
                    ToastUtils.showToast(app_context, message);
                } else {
                    ToastUtils.showToast(app_context, "验证码发送异常，请稍后再试");
                }
            }

            @Override
            public void onRequestError(Call<SendCodeResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 登录授权
     *
     * @param loadingDialog
     * @param phoneNumber
     * @param password
     * @param callback
     */
    public static void login(LoadingDialog2 loadingDialog, String phoneNumber, String password, LoginResultCallback callback) {
        doLogin(loadingDialog, callback, phoneNumber, password);
    }

    /**
     * Holds the dialog weakly so the pending request does not keep it alive; once it is gone, the
     * multi-account case cannot show the chooser and falls back to a toast.
     */
    public static void doLogin(LoadingDialog2 loadingDialog, LoginResultCallback callback, String phoneNumber, String password) {
        WeakReference<LoadingDialog2> ref_dialog = new WeakReference<>(loadingDialog);
        new LoginClient().loginByMobile(phoneNumber, password, selectedAccount, new ToastErrorCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Dismissal errors are swallowed so the response is still processed.
                    if (ref_dialog.get() != null) {
                        ref_dialog.get().dismiss();
                    }
                } catch (Exception e) {
                }
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject responseJson = new JSONObject(result);
                            // A missing status is forced into the JSONException path, which gives
                            // the generic login-error toast.
                            if (TextUtils.isEmpty(responseJson.optString("status"))) {
                                throw new JSONException("Login status is Null");
                            }
                            int status = responseJson.getInt("status");
                            // error_code defaults to 0 when absent.
                            int errorCode = 0;
                            if (responseJson.has("error_code")) {
                                errorCode = responseJson.getInt("error_code");
                            }
                            String data = responseJson.optString("data");
                            if (status == 1) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (errorCode == 34175 && ref_dialog.get() != null) { //该号码有多个酷狗号需要选择
                                    showAccountChooser(ref_dialog.get(), callback, phoneNumber, password, data);
                                } else {
                                    // Server data is used as the message when present; otherwise
                                    // ErrorCodeMessages maps the code.
                                    if (TextUtils.isEmpty(data)) {
                                        data = ErrorCodeMessages.getErrorMessage(errorCode);
                                    }
                                    ToastUtils.showToast(MyApplication.getContext(), data);
                                }
                            }
                        } catch (JSONException e) {
                            if (KGLog.isDebug()) {
                                e.printStackTrace();
                            }
                            ToastUtils.showToast(MyApplication.getContext(), "登录异常，请稍后再试");
                        }
                    }
                }
                // This runs after showAccountChooser returns, and the chooser sets selectedAccount
                // only on a later click, so the retry still carries its choice. An unsuccessful or
                // empty response reaches here with no toast.
                selectedAccount = null;
            }

            @Override
            public void onRequestError(Call<String> call, Throwable t) {
                if (ref_dialog.get() != null) {
                    ref_dialog.get().dismiss();
                }
                // A transport failure also clears the selection, so the next manual login starts
                // without one.
                selectedAccount = null;
            }
        });
    }

    /**
     * 显示酷狗号选择框
     *
     * @param data
     */
    private static void showAccountChooser(LoadingDialog2 loadingDialog, LoginResultCallback callback, String phoneNumber, String password, String data) {
        // Any exception while parsing data or building the dialog ends in the generic toast.
        try {
            KugouUserInfoEntity entity = GsonUtils.getGson().fromJson(data, KugouUserInfoEntity.class);
            List<KugouMoreAccountInfoEntity> accountInfoEntityList = entity.getKugouMoreAccountInfoEntity();
            // With no dialog or no accounts it returns silently and shows no chooser.
            if (loadingDialog == null || accountInfoEntityList == null || accountInfoEntityList.size() == 0) {
                selectedAccount = null;
                return;
            }

            final AccountChooserDialog dialog = new AccountChooserDialog(loadingDialog.getContext());
            dialog.showAccounts(accountInfoEntityList);
            dialog.setListener(new AccountChooserDialog.AccountClickListener() {
                @Override
                public void onAccountClick(View v, int position) {
                    // The retry reuses the original number and password and reshows the loading
                    // dialog, so the same response handling runs with the chosen account.
                    selectedAccount = accountInfoEntityList.get(position);
                    loadingDialog.show();
                    doLogin(loadingDialog, callback, phoneNumber, password);
                }
            });
            dialog.show();
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
            ToastUtils.show(MyApplication.getContext(), "登录异常，请稍后再试");
        }
    }

    /**
     * Receives the data string of a status-1 response.
     */
    public interface LoginResultCallback {
        void onSuccess(String data);
    }

}
