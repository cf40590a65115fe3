/*
 * Performs a standalone password login on requestCode 1. When the reply succeeds and carries data,
 * it is passed to LoginSession.handleLoginResult with the fixed login kind 3, the same value
 * LoginRequest uses for password login. A true return leads to result 2, a false one to 3698, and
 * a failed or data-less reply to 1; network errors go out as error 1.
 */
package com.zaltatro.moe.login.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.login.api2.LoginApi;
import com.zaltatro.moe.login.helper.LoginSession;

import org.json.JSONObject;

public class PasswordLoginRequest extends BaseLogic implements ResponseCallback {

	public PasswordLoginRequest(String tag, LogicCallback callback) {
		super(tag, callback);
	}

	public void login(String mobile, String password) {
		// The password is hashed inside LoginApi.passwordLogin, so the plain text is passed at
		// this point.
		LoginApi.getInstance().passwordLogin(this, mobile, password, 1, tag);
	}

	@Override
	public void onSuccess(JSONObject object, int requestCode) {
		UIGeter geter = ResponseParser.getInstance().parse(object);
		if (requestCode == 1) {// 请求登录结果
			JSONObject data = object.optJSONObject("data");
			if (geter.isSuccess() && data != null) {
				boolean writeBack = LoginSession.handleLoginResult(geter, data, 3);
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
		}
	}
}
