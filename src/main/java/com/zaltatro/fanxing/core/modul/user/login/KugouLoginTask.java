/*
 * Logs in with a user id and token that already exist. doLogin sends them to
 * LoginProtocol2.checkToken. Its callback passes the result code and string to saveCredentials. On
 * failure it reports the code, with null turned into -1, first through onRequestFailed and then
 * through onLoginFailed with null data. After the base success handler runs, a user marked as new
 * adds one registration statistics event; getLoginType reports 0.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.account.LoginProtocol2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;

public class KugouLoginTask extends BaseLoginMethod {

    private long userId;
    private String token;
    private LoginProtocol2.LoginCallback loginCallback = new LoginProtocol2.LoginCallback() {
        @Override
        public void onLoginResult(int i, String s, String data) {
            saveCredentials(i, s);
        }

        @Override
        public void onLoginFailed(Integer reqResult, String errorMsg, String data) {
            // Both failure calls get the same code, but only onRequestFailed gets the server data.
            onRequestFailed(reqResult != null ? reqResult : -1, errorMsg, data);
            KugouLoginTask.this.onLoginFailed(reqResult != null ? reqResult : -1, errorMsg, null);
        }
    };

    public KugouLoginTask(Context context, long userId, String token) {
        super(context);

        this.userId = userId;
        this.token = token;
    }

    @Override
    public void doLogin() {
        new LoginProtocol2(getContext()).checkToken(userId, token, loginCallback);
    }

    @Override
    protected void onLoginSuccess(LoginUser user) {
        super.onLoginSuccess(user);
        // A null user skips the event but has already reached the base handler.
        if (user != null && user.isNew) {
            StatisticsReporter.onEvent("dk_login_register_kugou", "2");
        }
    }

    @Override
    protected void onLoginFailed(int errorCode, String errorMsg, String data) {
        super.onLoginFailed(errorCode, errorMsg, data);
    }

    @Override
    protected int getLoginType() {
        return 0;
    }
}
