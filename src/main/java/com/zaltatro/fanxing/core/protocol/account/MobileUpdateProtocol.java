/*
 * Sends two kinds of mobile-number change for a user: replacing the login mobile with a
 * verification code, and replacing an old mobile with a new one. Each public method builds its
 * entity on the calling thread, then posts it to a fixed endpoint from the inherited executor with
 * a MobileUpdateHandler. The login-mobile request uses buildEntity and the old-mobile request uses
 * buildEntityAlt, both inherited, and both read the current token from UserInfoManager when they
 * build. The handler sends success to onSuccess with the data object, and every error, with or
 * without data, to onError.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 手机号更新协议
 *
 * 支持：
 * 1. 已登录后更新登录手机号
 * 2. 更新旧手机号
 *
 */
public class MobileUpdateProtocol extends SignedProtocol {

    private Context appContext;

    public MobileUpdateProtocol(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    /**
     * 已登录情况下，更新手机号
     *
     */
    public void updateLoginMobile(long userId, String pwd, String mobile, String verifyCode, MobileUpdateCallback callback) {
        HttpEntity entity = buildLoginMobileParams(userId, pwd, mobile, verifyCode);
        postAsync("https://update.user.zaltatro.com/v2/update_login_mobile", entity, new MobileUpdateHandler(callback));
    }

    /**
     * 更新旧手机号
     *
     */
    public void updateOldMobile(long userId, String oldMobile, String newMobile, String vyn, String vyt, MobileUpdateCallback callback) {
        HttpEntity entity = buildOldMobileParams(userId, oldMobile, newMobile, vyn, vyt);
        postAsync("https://update.user.zaltatro.com/v1/update_old_mobile", entity, new MobileUpdateHandler(callback));
    }

    private HttpEntity buildOldMobileParams(long userId, String oldMobile, String newMobile, String vyn, String vyt) {
        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("userid", userId);
        // The old and new numbers go in the encrypted map as o_mobile and n_mobile, next to the
        // user id.
        encryptParams.put("o_mobile", oldMobile);
        encryptParams.put("n_mobile", newMobile);

        Map<String, Object> plain = new HashMap<>();
        // t is the token stored at build time. c joins vyn and vyt with a pipe, so vyn 1234 and
        // vyt abc give 1234|abc, and a null part appears as the text null.
        plain.put("t", UserInfoManager.getToken());
        plain.put("c", vyn + "|" + vyt);
        return buildEntityAlt(encryptParams, plain);
    }

    private HttpEntity buildLoginMobileParams(long userId, String pwd, String mobile, String verifyCode) {
        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("userid", userId);
        encryptParams.put("mobile", mobile);

        Map<String, Object> plain = new HashMap<>();
        // pwd is added only when non-empty, so a caller without a password sends just the code,
        // token and time.
        if (!TextUtils.isEmpty(pwd)) {
            plain.put("pwd", pwd);
        }
        plain.put("code", verifyCode);
        plain.put("token", UserInfoManager.getToken());
        // This clienttime is in milliseconds from the system clock, unlike the seconds fallback
        // used by the login builders.
        plain.put("clienttime", System.currentTimeMillis());

        return buildEntity(encryptParams, plain);
    }

    /**
     * 异步发送POST请求
     */
    private void postAsync(final String url, final HttpEntity entity, final MobileUpdateHandler handler) {
        // Only the POST runs on the executor; the entity was built before this call.
        executor.execute(new Runnable() {
            public void run() {
                HttpClient.post(null, url, entity, "application/json", handler);
            }
        });
    }

    /**
     * 结果回调接口
     */
    public interface MobileUpdateCallback {
        void onSuccess(JSONObject result);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * 内部响应处理器
     */
    static class MobileUpdateHandler extends SignedResponseHandler {

        private MobileUpdateCallback callback;

        MobileUpdateHandler(MobileUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onDataReceived(final JSONObject jData) {
            // Nothing is posted without a callback; the whole data object is handed to onSuccess
            // unparsed.
            if (callback != null) {
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(jData);
                    }

                });
            }
        }

        @Override
        protected void onErrorWithData(final Integer errorCode, final String errorMsg, final String data) {
            // Errors that carry data are reduced to plain onError; the data text becomes the
            // message only when errorMsg is empty.
            this.onError(errorCode, TextUtils.isEmpty(errorMsg) ? data : errorMsg);
        }

        @Override
        protected void onError(final Integer errorCode, final String errorMsg) {
            if (callback != null) {
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorCode, errorMsg);
                    }

                });
            }
        }
    }

}
