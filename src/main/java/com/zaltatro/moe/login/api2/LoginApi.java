/*
 * Builds the HTTP requests for the login, registration, password and account-binding endpoints.
 * Each method joins AppConstants.API_BASE_URL with a fixed path and fills an insertion-ordered
 * LinkedHashMap of form fields. It then hands the URL, the fields, the caller's requestCode and
 * tag to RequestSender.requestJson, with the ResponseCallback that will receive the reply. The
 * methods keep no state of their own, and one shared instance comes from a lazily created holder.
 * The presenters branch on the requestCode they get back in onSuccess and onError, so each caller
 * must pass here the same code its callback checks.
 */
package com.zaltatro.moe.login.api2;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.Md5Utils;
import com.zaltatro.moe.login.entity.GsonRegObject;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;

public class LoginApi {

    /**
     * Private so that the only instance is the one created in SingletonHolder.
     */
    private LoginApi() {

    }

    public static LoginApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and with it INSTANCE, only on the first
     * getInstance call. Class initialization is serialized, so no explicit locking is needed.
     */
    private static class SingletonHolder {
        static final LoginApi INSTANCE = new LoginApi();
    }

    public void bindCircleMove(String mobile, int requestCode, String tag, ResponseCallback callback) {
        // The mobile argument is sent under the key uid.
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/move_bind/");
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("uid", mobile);
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }

    public void getBindInfo(String userId, int requestCode, String tag, ResponseCallback callback) {
        // The userId goes into the path itself, so a userId of 42 gives API_BASE_URL +
        // "user/bind_info/42/". No form map is built; the second argument is what
        // ApiSigner.signUrl returns for the finished URL, so userId must be in the URL before it
        // is signed.
        String url = String.format("%s%s%s%s", AppConstants.API_BASE_URL, "user/bind_info/", userId, "/");
        RequestSender.requestJson(callback, url, ApiSigner.signUrl(url), requestCode, tag);
    }

    /**
     * 退出登录
     */
    public void logout(ResponseCallback callback, String userId, String sessionId, int requestCode, String tag) {
        String url = AppConstants.API_BASE_URL + "user/logout/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("user_id", userId);
        param.put("session_id", sessionId);
        RequestSender.requestJson(callback, url, param, requestCode, tag);

    }

    /**
     * purpose：作用 (1-注册 2-登录)
     * requestCode：用来区分多次连续请求
     */
    public void sendCaptcha(ResponseCallback callback, String phoneNumberMD5, int purpose, int requestCode, String tag) {

        String url = AppConstants.API_BASE_URL + "sms/send_captcha/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("mobile", phoneNumberMD5);
        // mid carries DeviceInfo.getHashedImei for the application context. Callers in this
        // document pass purpose values 1, 2 and 3, each sent as a decimal string.
        param.put("mid", DeviceInfo.getHashedImei(MyApplication.getContext()));
        param.put("purpose", String.valueOf(purpose));
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }


    public void captchaLogin(ResponseCallback callback, final String mobile, final String captcha, int requestCode,
                             String tag) {
        final String url = AppConstants.API_BASE_URL + "user/captcha_login/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("mobile", mobile);// 手机号
        param.put("captcha", captcha);// 验证码
        // device_type is the fixed string "1" here and in passwordLogin.
        param.put("device_type", String.valueOf(1));
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }

    public void passwordLogin(ResponseCallback callback, String mobile, String password, int requestCode,
                              String tag) {
        String url = AppConstants.API_BASE_URL + "user/password_login/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("mobile", mobile);
	    // Only this method runs the password through Md5Utils.md5Hex before sending. mobileRegPass
	    // and resetPassword put their password argument in the map as given.
	    param.put("password", Md5Utils.md5Hex(password));
        param.put("device_type", String.valueOf(1));
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }


    public void mobileRegPass(ResponseCallback callback, boolean fromLogin, String mobile, String pass, String
            captcha, int requestCode, String tag) {
        String url = AppConstants.API_BASE_URL + "user/mobile_reg_pass/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        param.put("password", pass);
        param.put("captcha", captcha);
        // from_login is added only when fromLogin is true; otherwise the key is absent rather than
        // sent as 0. MobileRegPassRequest passes true and RegPassRequest passes false.
        if (fromLogin)
            param.put("from_login", "1");
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }


    public void resetPassword(ResponseCallback callback, String mobile, String pass, String
            captcha, int requestCode, String tag) {
        String url = AppConstants.API_BASE_URL + "user/reset_password/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        param.put("password", pass);
        param.put("captcha", captcha);
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }



    public void mobileRegister(ResponseCallback callback, GsonRegObject obj, int requestCode, String tag) {
        String url = AppConstants.API_BASE_URL + "user/mobile_register/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        // mobile, check, gender and birth are converted with String.valueOf, and the other fields
        // are put as their getters return them. The server key captcha is filled from getVer_code.
        param.put("mobile", String.valueOf(obj.getMobile()));
        param.put("captcha", obj.getVer_code());
        param.put("reg_pass", obj.getReg_pass());
        param.put("check", String.valueOf(obj.getCheck()));
        param.put("password", obj.getPassword());
        param.put("nickname", obj.getNickname());
        param.put("avatar", obj.getAvatar());
        param.put("gender", String.valueOf(obj.getGender()));
        param.put("birth", String.valueOf(obj.getBirth()));
        param.put("school", obj.getSchool());
        param.put("province", obj.getProvince());
        param.put("city", obj.getCity());
        param.put("signature", obj.getSignature());
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }

    public void kgLogin(String kgUserId, String kgToken, String nickName, String avatar, int gender, String
            birthday, int loginType, int requestCode, String tag, ResponseCallback callback) {
        final String url = AppConstants.API_BASE_URL + "user/kg_login/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        // String.valueOf on a String returns it unchanged, except that null becomes the text
        // "null". The int gender and loginType are also sent as decimal strings.
        param.put("kg_user_id", String.valueOf(kgUserId));
        param.put("kg_token", kgToken);
        param.put("nickname", nickName);
        param.put("avatar", avatar);
        param.put("gender", String.valueOf(gender));
        param.put("birth", birthday);
        param.put("login_type", String.valueOf(loginType));
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }


    public void micromsgLogin(String code, String state, int requestCode, String tag, ResponseCallback callback) {
        final String url = AppConstants.API_BASE_URL + "user/micromsg_login/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("code", code);
        param.put("state", state);
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }


    // QQ登录
    public void qqLogin(String accessToken, String openId, String expiresIn, String refreshToken, String scope, int requestCode, String tag, ResponseCallback callback) {
        final String url = AppConstants.API_BASE_URL + "user/qq_login/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("access_token", accessToken);
        param.put("open_id", openId);
        // The expiresIn argument is sent under the key expires_at.
        param.put("expires_at", expiresIn);
        param.put("refresh_token", refreshToken);
        param.put("scope", scope);
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }

    // 第三方账号绑定
    public void bindKg(String kgUserId, String kgToken, int errCode, String errMsg, int requestCode, String tag, ResponseCallback callback) {
        final String url = AppConstants.API_BASE_URL + "user/bind_kg/";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("kg_user_id", kgUserId);
        param.put("kg_token", kgToken);
        // The error fields are attached only when errCode is positive; zero or a negative value
        // sends just the id and the token.
        if (errCode > 0) {// 登录失败
            param.put("err_code", String.valueOf(errCode));
            param.put("err_msg", errMsg);
        }
        RequestSender.requestJson(callback, url, param, requestCode, tag);
    }

}
