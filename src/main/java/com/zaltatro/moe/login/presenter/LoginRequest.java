/*
 * Drives captcha login, password login, kg login and logout over LoginApi, and turns each server
 * reply into a numbered result for the LogicCallback held by BaseLogic. Captcha sending uses
 * requestCode 1, every login uses 2 and logout uses 3. Login replies go through
 * LoginSession.handleLoginResult with the checkType stored by whichever login method ran last, so
 * each login method sets that field before sending.
 */
package com.zaltatro.moe.login.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.login.api2.LoginApi;
import com.zaltatro.moe.login.helper.LoginSession;
import com.zaltatro.moe.user.KGUserEntity;
import com.zaltatro.moe.user.MoeUserDao;

import org.json.JSONObject;

public class LoginRequest extends BaseLogic implements ResponseCallback {

    /**
     * Login kind passed to LoginSession.handleLoginResult: 6 for kgLogin, 2 for captchaLogin and 3
     * for passwordLogin. It stays -1 until one of these runs.
     */
    private int checkType = -1;

    public LoginRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 请求验证码
     */
    public void requestCaptcha(String mobile) {
        // Purpose 2 with requestCode 1, so the reply is routed to handleCaptchaCheck.
        LoginApi.getInstance().sendCaptcha(this, mobile, 2, 1, tag);
    }

    public void kgLogin(String kgUserId, String kgToken, String nickname, String pic, int gender, String birth, int loginType) {
        checkType = 6;
        KGUserEntity entity = new KGUserEntity(pic, birth, String.valueOf(gender), kgToken, String.valueOf(kgUserId), nickname);
        // The entity is saved locally before the request goes out, so it stays stored even if the
        // login then fails.
        MoeUserDao.saveUserEntity(entity);
        LoginApi.getInstance().kgLogin(kgUserId, kgToken, nickname, pic, gender, birth, loginType, 2, tag, this);
    }


    public void captchaLogin(String mobile, String captcha) {
        checkType = 2;
        LoginApi.getInstance().captchaLogin(this, mobile, captcha, 2, tag);
    }


    public void passwordLogin(String mobile, String password) {
        checkType = 3;
        LoginApi.getInstance().passwordLogin(this, mobile, password, 2, tag);
    }

    public void logout(String userId, String sessionId) {
        LoginApi.getInstance().logout(this, userId, sessionId, 3, tag);
    }


    @Override
    public void onSuccess(JSONObject object, int requestCode) {
        UIGeter geter = ResponseParser.getInstance().parse(object);

        if (requestCode == 1) {// 验证码发送结果
            handleCaptchaCheck(object);
        } else if (requestCode == 2) {// 请求登录结果
            // A successful reply still needs its data object; without one it falls to the failure
            // branch and is reported as 3 or 1.
            JSONObject data = object.optJSONObject("data");
            if (geter.isSuccess() && data != null) {
                // When handleLoginResult returns false the reply is reported as 3698 and handling
                // stops, so result 2 is sent only after a true return.
                boolean writeBack = LoginSession.handleLoginResult(geter, data, checkType);
                if (!writeBack) {
                    notifyResult(geter, 3698);
                    return;
                }
                notifyResult(geter, 2);
            } else {
                // 登录失败,返回值 100031 单独通知
                if (geter.getReturnCode() == 100031) {
                    notifyResult(geter, 3);
                } else {
                    notifyResult(geter, 1);
                }
            }
        }
    }

    /**
     * Parses the reply again rather than reusing the UIGeter built in onSuccess, then reports 6 on
     * success and 7 otherwise.
     */
    private void handleCaptchaCheck(JSONObject object) {
        UIGeter geter = ResponseParser.getInstance().parse(object);
        if (geter.isSuccess()) {
            notifyResult(geter, 6);
        } else {
            notifyResult(geter, 7);
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Network errors for captcha and for login both arrive as error code 1. Logout
        // (requestCode 3) has no branch here or in onSuccess, so its outcome never reaches the
        // callback.
        if (requestCode == 1 || requestCode == 2) {
            notifyError(getErrorMessage(error), 1);
        }
    }
}
