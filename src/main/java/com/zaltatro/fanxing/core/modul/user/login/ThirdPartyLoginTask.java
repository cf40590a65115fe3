/*
 * Logs in through a partner account chosen by an integer login type. doLogin passes the username,
 * password and a channel string picked by type to LoginProtocol2.loginByPartner. The inner
 * callback sends results to saveCredentials and failures to onRequestFailed and then
 * onLoginFailed, turning a null code into -1. On success the base handler runs first. For a new
 * user it then syncs the partner profile, records the registration and sends a registration event
 * tagged by type. Every success ends with a per-type success event.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.common.helper.Constant;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.LoginProtocol2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;

public class ThirdPartyLoginTask extends BaseLoginMethod {
    private final int loginType;
    private final String username;
    private final String password;


    public ThirdPartyLoginTask(Context context, int loginType, String username, String password) {
        super(context);
        this.loginType = loginType;
        this.username = username;
        this.password = password;
    }

    @Override
    protected int getLoginType() {
        return loginType;
    }

    @Override
    public void doLogin() {
        int loginType = this.loginType;
        // Types other than 1, 3 and 36 send an empty channel.
        String channel = "";
        if (loginType == 1) {
            channel = "ID_PLACEHOLDER";
        } else if (loginType == 3) {
            channel = "account-a@mail.example";
        } else if (loginType == 36) {
            channel = "account-b@mail.example";
        }
        LoginProtocol2 loginRequest = new LoginProtocol2(getContext());
        loginRequest.loginByPartner(loginType, username, password, channel,
                new PartnerLoginCallback(loginType, username));
    }

    @Override
    protected void onLoginSuccess(LoginUser user) {
        super.onLoginSuccess(user);
        Context context = getContext();
        // isNew is read without a null check, so this path needs a non-null user.
        if (user.isNew) {
            UserHelper.syncThirdPartyProfile(context, loginType);
            onLoginDone(context, loginType);
            Constant.INSTANCE.userRegister(user.userId);
            //fx 需要区分第三方来源
            String mode = loginType == 36 ? "3" : loginType == 1 ? "2" : loginType == 3 ? "1" : loginType == 0 ? "4" : "";
            // The mode tag maps type 36 to "3", 1 to "2", 3 to "1" and 0 to "4", and any other
            // type sends an empty tag. For example, a new type-1 user produces
            // ("dk_login_register_other", "2").
            StatisticsReporter.onEvent("dk_login_register_other", mode);
        }
        reportLoginSuccess(context, loginType);
    }

    /**
     * Sends at most one event, chosen by type. A null context or a type other than 1, 3 or 36
     * sends nothing.
     */
    private void reportLoginSuccess(Context context, int sourceType) {
        if (context == null)
            return;
        if (sourceType == 1) {
            StatisticsReporter.onEvent("dk_login_qq_success");
        }
        if (sourceType == 36) {
            StatisticsReporter.onEvent("dk_login_weichat_success");
        }
        if (sourceType == 3) {
            StatisticsReporter.onEvent("dk_login_weibo_success");
        }
    }

    private void onLoginDone(Context context, int sourceType) {
    }

    @Override
    protected void onLoginFailed(int errorCode, String errorMsg, String data) {
        super.onLoginFailed(errorCode, errorMsg, data);
    }


    /**
     * As an inner class it keeps a reference to the enclosing task until the request calls back,
     * and it routes every outcome to that task's handlers.
     */
    private class PartnerLoginCallback implements LoginProtocol2.LoginCallback {
        final int loginType;
        final String username;

        PartnerLoginCallback(int loginType, String username) {
            this.loginType = loginType;
            this.username = username;
        }

        @Override
        public void onLoginResult(int i, String s, String data) {
            saveCredentials(i, s);
        }

        @Override
        public void onLoginFailed(Integer reqResult, String errorMsg, String data) {
            onRequestFailed(reqResult != null ? reqResult : -1, errorMsg, data);
            ThirdPartyLoginTask.this.onLoginFailed(reqResult != null ? reqResult : -1, errorMsg, null);
        }
    }
}
