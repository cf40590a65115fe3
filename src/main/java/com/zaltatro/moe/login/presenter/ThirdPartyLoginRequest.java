/*
 * Handles login through outside accounts and binding of the kg account. kgLogin, micromsgLogin and
 * qqLogin set checkType to 6, 4 and 5 and all send on requestCode 1. A single onSuccess branch
 * therefore passes any of their replies to LoginSession.handleLoginResult with the kind set by the
 * most recent call. bindKg uses requestCode 4 and maps its reply to result 5 or 6. Login outcomes
 * are 2, 3698 or 1 as in the other login presenters, and a failed bind is reported with 6 whether
 * the server rejects it or the network fails.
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

public class ThirdPartyLoginRequest extends BaseLogic implements ResponseCallback {

    /**
     * Read when the login reply arrives, so it must be set before each request is sent. It is -1
     * until a login method runs, and bindKg leaves it unchanged.
     */
    private int checkType = -1;

    public ThirdPartyLoginRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void kgLogin(String kgUserId, String kgToken, String nickname, String pic, int gender, String birth, int loginType) {
        checkType = 6;
        KGUserEntity entity = new KGUserEntity(pic, birth, String.valueOf(gender), kgToken, String.valueOf(kgUserId), nickname);
        // The entity is stored locally before the request, so it stays saved even if the server
        // rejects the login.
        MoeUserDao.saveUserEntity(entity);
        LoginApi.getInstance().kgLogin(kgUserId, kgToken, nickname, pic, gender, birth, loginType, 1, tag, this);
    }

    public void micromsgLogin(String code, String state) {
        checkType = 4;
        LoginApi.getInstance().micromsgLogin(code, state, 1, tag, this);
    }

    public void qqLogin(String accessToken, String openId, String expiresIn, String refreshToken, String scope) {
        checkType = 5;
        LoginApi.getInstance().qqLogin(accessToken, openId, expiresIn, refreshToken, scope, 1, tag,
                ThirdPartyLoginRequest.this);
    }

    public void bindKg(String kgUserId, String kgToken, int errCode, String errMsg) {
        LoginApi.getInstance().bindKg(kgUserId, kgToken, errCode, errMsg, 4, tag, ThirdPartyLoginRequest.this);
    }

    @Override
    public void onSuccess(JSONObject object, int requestCode) {
        UIGeter geter = ResponseParser.getInstance().parse(object);
        // A bind reply needs no data object; isSuccess alone picks result 5 or 6.
        if (requestCode == 4) {
            if (geter.isSuccess()) {
                notifyResult(geter, 5);
            } else {
                notifyResult(geter, 6);
            }
        } else if (requestCode == 1) {// 请求登录结果
            JSONObject data = object.optJSONObject("data");
            if (geter.isSuccess() && data != null) {
                boolean writeBack = LoginSession.handleLoginResult(geter, data, checkType);
                if (!writeBack) {
                    notifyResult(geter, 3698);
                    return;
                }
                notifyResult(geter, 2);
            } else {
                notifyResult(geter, 1);
            }
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (requestCode == 1) {
            notifyError(getErrorMessage(error), 1);
        } else if (requestCode == 4) {
            // A network failure on binding uses 6, the same code as a rejected bind, so the
            // callback handles both the same way.
            notifyError(getErrorMessage(error), 6);
        }
    }
}
