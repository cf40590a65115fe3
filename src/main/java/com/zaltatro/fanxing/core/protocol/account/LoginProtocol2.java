/*
 * Builds signed login requests for four modes: password, partner account, mobile verification code
 * and an existing token. Each request is posted on the inherited executor with a
 * LoginResponseHandler. The password and verify-code builders fill an encrypted map and gather the
 * sensitive fields in a plain map that ClientInfoHelper.encrypt turns into a p2 value. They then
 * call buildLoginEntity, which adds app id, version, mid, client time and a computeSignature key,
 * and serializes the map as UTF-8 JSON. Partner and token logins use the inherited buildEntity
 * instead. Results reach LoginCallback through ProtocolExecutor.mainHandler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.AppInfo;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.core.protocol.ProtocolManager;
import com.zaltatro.video.player.kugouplayer.ClientInfoHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 登录协议
 * <p>
 * 支持：
 * 1. 密码方式登录 v7/login_by_pwd
 * 2. 第三方接入登录
 * 3. 手机验证码登录 v4/login_by_verifycode
 * 4. token 登录
 *
 */
public class LoginProtocol2 extends SignedProtocol {

    private Context appContext;

    public LoginProtocol2(Context context) {
        super(context);
        // Holding the application context rather than the one passed in means a short-lived
        // Activity given here is not kept alive through this field.
        appContext = context.getApplicationContext();
    }

    /**
     * 使用密码登录
     *
     */
    public void loginByPassword(String userName, String pwd, String vyn, String vyt, String mobile, String code,
            LoginCallback callback) {
        HttpEntity entity = buildPasswordParams(userName, pwd, vyn, vyt, mobile, code);
        // The URL is looked up under LOGIN_BY_PWD; an empty or null result falls back to the fixed
        // password endpoint.
        String url = ProtocolManager.getInstance().getUrl(ProtocolKeys.LOGIN_BY_PWD);
        if (TextUtils.isEmpty(url)) {
            url = "https://login.user.zaltatro.com/v7/login_by_pwd";
        }
        postAsync(url, entity, new LoginResponseHandler(callback));
    }

    private HttpEntity buildPasswordParams(String userName, String pwd, String vyn, String vyt, String mobile,
            String code) {

        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("username", buildUrl(userName));
        // The verify key vyt is sent only together with a non-empty vyn; when vyn is empty,
        // neither key is added.
        if (!TextUtils.isEmpty(vyn)) {
            encryptParams.put("verifycode", vyn);
            encryptParams.put("verifykey", vyt);
        }

        // Both times start at 0. buildLoginEntity signs with clientTimeMs when it is positive and
        // with clientTime otherwise, so an early return before either is set signs with 0.
        long clientTime = 0L;
        long clientTimeMs = 0L;
        Map<String, Object> plain;
        // If reading t1 or t2 throws, the entity is built at once, without p2 and with zero times.
        // A null t1 or t2 is sent as an empty string.
        try {
            String t1 = ClientInfoHelper.getT1(null);
            String t2 = ClientInfoHelper.getT2(null);
            encryptParams.put("t1", t1 == null ? "" : t1);
            encryptParams.put("t2", t2 == null ? "" : t2);

            plain = new HashMap<>();
        } catch (Exception e) {
            return this.buildLoginEntity(clientTime, clientTimeMs, encryptParams);
        }

        try {
            // Prefers the millisecond time from ClientInfoHelper. If that throws or fails to
            // parse, it falls back to whole seconds from the system clock; for example, 5999 ms
            // becomes 5.
            clientTimeMs = Long.parseLong(ClientInfoHelper.getClientTimeMs(null));
            plain.put("clienttime_ms", clientTimeMs);
        } catch (Exception e) {
            // 取不到毫秒时间时退回秒级时间
            try {
                clientTime = (int) (System.currentTimeMillis() / 1000L);
                plain.put("clienttime", clientTime);
            } catch (Exception e2) {
                return this.buildLoginEntity(clientTime, clientTimeMs, encryptParams);
            }
        }

        try {
            // The password, and the mobile and code when a mobile is given, are carried only
            // inside the encrypted p2 value, never as top-level fields.
            plain.put("pwd", pwd);
            if (!TextUtils.isEmpty(mobile)) {
                plain.put("mobile", mobile);
                plain.put("code", code);
            }

            final String p2 = ClientInfoHelper.encrypt(plain);

            encryptParams.put("p2", p2);

        } catch (Exception e) {
            // 加密失败时不带 p2 继续请求
        }

        return this.buildLoginEntity(clientTime, clientTimeMs, encryptParams);

    }

    /**
     * 按客户端时间签名并构造请求体，毫秒时间优先
     */
    protected HttpEntity buildLoginEntity(long clientTime, long clientTimeMs, Map<String, Object> encryptParams) {
        // A null map is replaced by an empty one so the signing fields can still be added.
        if (encryptParams == null) {
            encryptParams = new HashMap<>();
        }
        final int clientVersion = AppInfo.getVersion();
        final String mid = AppInfo.getMid();

        // The signature uses the same time that goes into the body: milliseconds when positive,
        // else seconds. For example, clientTimeMs 0 and clientTime 5 sign with 5 and send
        // clienttime=5 with no clienttime_ms.
        String key = this.computeSignature(appId, appKey, clientVersion, clientTimeMs > 0 ? clientTimeMs : clientTime);
        // Copying into a new map leaves the caller's map unchanged; the keys put below overwrite
        // any same-named entries it already had.
        Map<String, Object> newEncryptParams = new HashMap<>(encryptParams);
        newEncryptParams.put("appid", appId);
        newEncryptParams.put("clientver", clientVersion);
        newEncryptParams.put("mid", mid);
        if (clientTimeMs > 0) {
            newEncryptParams.put("clienttime_ms", clientTimeMs);
        } else {
            newEncryptParams.put("clienttime", clientTime);
        }
        newEncryptParams.put("key", key);

        HttpEntity result = null;
        try {
            // The map's JSON text is wrapped as a UTF-8 StringEntity; if an
            // UnsupportedCharsetException occurs, it is printed and null is returned.
            result = new StringEntity(this.toJsonString(newEncryptParams), "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 使用第三方接入登录
     *
     */
    public void loginByPartner(int partnerId, String openId, String accessToken, String mAccount, LoginCallback callback) {
        HttpEntity entity = buildPartnerParams(partnerId, openId, accessToken, mAccount);
        // Unlike the password login, this has no fallback endpoint when ProtocolManager returns
        // nothing for LOGIN_BY_PARTNER.
        String url = ProtocolManager.getInstance().getUrl(ProtocolKeys.LOGIN_BY_PARTNER);
        postAsync(url, entity, new LoginResponseHandler(callback));
    }

    private HttpEntity buildPartnerParams(int partnerId, String openId, String accessToken, String mAccount) {
        Map<String, Object> encryptParams = new HashMap<>();
        // access_token and m_account are sent only when accessToken is non-empty, while openid and
        // partnerid always go in the plain map.
        if (!TextUtils.isEmpty(accessToken)) {
            encryptParams.put("access_token", accessToken);
            encryptParams.put("m_account", mAccount);
        }

        Map<String, Object> plain = new HashMap<>();
        plain.put("openid", openId);
        plain.put("partnerid", partnerId);
        return buildEntity(encryptParams, plain);
    }

    /**
     * 手机验证码登录
     *
     */
    public void loginByVerifyCode(String mobile, String code, boolean accountExisted, long userId, LoginCallback callback) {
        HttpEntity entity = buildVerifyCodeParams(mobile, code, accountExisted, userId);
        // Uses a fixed endpoint rather than a ProtocolManager lookup.
        postAsync("http://login.user.zaltatro.com/v4/login_by_verifycode", entity, new LoginResponseHandler(callback));
    }

    private HttpEntity buildVerifyCodeParams(String mobile, String code, boolean accountExisted, long userId) {
        // support_multi is always 1; auto is 1 only when accountExisted is true and 0 otherwise.
        int supportMulti = 1;
        int autoFlag = 1;

        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("mobile", mobile);
        encryptParams.put("support_multi", supportMulti);
        encryptParams.put("auto", accountExisted ? autoFlag : 0);

        long clientTime = 0L;
        long clientTimeMs = 0L;
        Map<String, Object> plain;
        // Follows the same t1/t2 and client-time steps as buildPasswordParams, including the early
        // return without p2 when t1 or t2 cannot be read.
        try {
            String t1 = ClientInfoHelper.getT1(null);
            String t2 = ClientInfoHelper.getT2(null);
            encryptParams.put("t1", t1 == null ? "" : t1);
            encryptParams.put("t2", t2 == null ? "" : t2);

            plain = new HashMap<>();
        } catch (Exception e) {
            return this.buildLoginEntity(clientTime, clientTimeMs, encryptParams);
        }

        try {
            clientTimeMs = Long.parseLong(ClientInfoHelper.getClientTimeMs(null));
            plain.put("clienttime_ms", clientTimeMs);
        } catch (Exception e) {
            // 取不到毫秒时间时退回秒级时间
            try {
                clientTime = (int) (System.currentTimeMillis() / 1000L);
                plain.put("clienttime", clientTime);
            } catch (Exception e2) {
                return this.buildLoginEntity(clientTime, clientTimeMs, encryptParams);
            }
        }

        try {
            // code and mobile go into p2, so the mobile is sent both top-level and encrypted.
            // userid is added only for a positive userId, so 0 or a negative id leaves it out.
            plain.put("code", code);
            plain.put("mobile", mobile);

            if ( userId > 0 ) {
                plain.put("userid", userId);
            }

            final String p2 = ClientInfoHelper.encrypt(plain);

            encryptParams.put("p2", p2);

        } catch (Exception e) {
            // 加密失败时不带 p2 继续请求
        }

        return this.buildLoginEntity(clientTime, clientTimeMs, encryptParams);

    }

    public void checkToken(long userId, String token, LoginCallback callback) {
        HttpEntity entity = buildTokenParams(userId, token);
        String url = ProtocolManager.getInstance().getUrl(ProtocolKeys.LOGIN_BY_TOKEN);
        postAsync(url, entity, new LoginResponseHandler(callback));
    }

    /**
     * 异步发送登录请求
     */
    private void postAsync(final String url, final HttpEntity entity, final LoginResponseHandler handler) {
        // Only the HTTP post runs on the executor, with a null context; the entity was already
        // built on the caller's thread.
        executor.execute(new Runnable() {
            public void run() {
                HttpClient.post(null, url, entity, "application/json", handler);
            }

        });
    }

    private HttpEntity buildTokenParams(long userId, String token) {
        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("userid", userId);

        Map<String, Object> plain = new HashMap<>();
        plain.put("token", token);
        // t_userid repeats the same user id inside the plain map, next to the token, while userid
        // sits in the encrypted map.
        plain.put("t_userid", userId);
        return buildEntity(encryptParams, plain);
    }

    /**
     * 扩展登录回调，失败时额外带回数据
     *
     */
    public interface ExtendedLoginCallback extends LoginCallback {

        /**
         * Receives the extra data string from onErrorWithData; implementers get this call instead
         * of onLoginFailed for errors that carry data.
         */
        void onExtendedResult(Integer statusCode, String message, String errorCode, String data);
    }

    /**
     * 登录回调
     *
     */
    public interface LoginCallback {

        /**
         * userId is an int, as read with optInt in onDataReceived.
         */
        void onLoginResult(int userId, String token, String username);

        void onLoginFailed(Integer statusCode, String msg, String errorCode);

    }

    /**
     * 具体响应处理器
     *
     */
    class LoginResponseHandler extends SignedResponseHandler {

        /**
         * The handler is a non-static inner class, so each instance keeps a reference to its
         * LoginProtocol2.
         */
        private LoginCallback callback;

        LoginResponseHandler(LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onDataReceived(JSONObject jData) {
            // 解析登录结果
            final int userId = jData.optInt("userid");
            final String token = jData.optString("token");
            final String username = jData.optString("username");

            // A reply with no token, or with a user id of 0 or less, is treated as a failure with
            // a null status and the fixed login-failed text, and user info is not updated.
            if (TextUtils.isEmpty(token) || userId <= 0) {
                onError(null, "登录失败");
                return;
            }

            // 昵称与性别信息
            String nickname = jData.optString("nickname");
            int sex = jData.optInt("sex");
            // Nickname and sex are stored before the success callback is posted, so they are
            // already set by the time onLoginResult runs.
            UserInfoManager.setNickName(nickname);
            UserInfoManager.setSex(sex);

            if ( callback != null ) {
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoginResult(userId, token, username);
                    }
                });
            }

        }

        @Override
        protected void onError(final Integer status, final String msg) {
            if ( callback != null ) {
                // An empty message is replaced by the default login-failed text; the error code
                // passed on is whatever getErrorText returns when the posted task runs.
                final String temp = TextUtils.isEmpty(msg) ? "登录失败" : msg;
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoginFailed(status, temp, getErrorText());
                    }
                });
            }
        }

        @Override
        protected void onErrorWithData(final Integer status, final String msg, final String data) {
            if ( callback != null ) {
                final String temp = TextUtils.isEmpty(msg) ? "登录失败" : msg;

                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only ExtendedLoginCallback implementers receive the data string; a plain
                        // LoginCallback gets onLoginFailed and the data is dropped.
                        if (callback instanceof ExtendedLoginCallback) {
                            ((ExtendedLoginCallback) callback).onExtendedResult(status, temp, getErrorText(), data);
                        }
                        else {
                            callback.onLoginFailed(status, temp, getErrorText());
                        }
                    }
                });
            }
        }

    }

}
