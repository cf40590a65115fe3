/*
 * Runs the password-reset flow. requestCaptcha asks for a code with purpose 3 on requestCode 1,
 * then resetPassword sends the number, new password and captcha on requestCode 2. Captcha replies
 * become result 3 or 4 through handleResetCheck. The reset reply becomes 2 or 1 from isSuccess
 * alone, because no data object is read, and network errors on either request are sent as error 1.
 */
package com.zaltatro.moe.login.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.login.api2.LoginApi;

import org.json.JSONObject;

public class ResetPasswordRequest extends BaseLogic implements ResponseCallback {

	public ResetPasswordRequest(String tag, LogicCallback callback) {
		super(tag, callback);
	}

	/**
	 * 请求验证码
	 */
	public void requestCaptcha(String mobile) {
		LoginApi.getInstance().sendCaptcha(this, mobile, 3, 1, tag);
	}


	public void resetPassword(String mobile, String pass, String captcha) {
		// The new password is handed to LoginApi.resetPassword as given; no hashing happens on
		// this path.
		LoginApi.getInstance().resetPassword(this, mobile, pass, captcha, 2, this.tag);
	}

	@Override
	public void onSuccess(JSONObject object, int requestCode) {
		UIGeter geter = ResponseParser.getInstance().parse(object);

		if (requestCode == 1) {// 验证码发送结果
			handleResetCheck(object);
		} else if (requestCode == 2) {// 重置密码结果
			if (geter.isSuccess()) {
				notifyResult(geter, 2);
			} else {
				notifyResult(geter, 1);
			}
		}
	}

	private void handleResetCheck(JSONObject object) {
		UIGeter geter = ResponseParser.getInstance().parse(object);
		if (geter.isSuccess()) {
			// Results 3 and 4 keep captcha outcomes apart from results 2 and 1, which the reset
			// reply uses.
			notifyResult(geter, 3);
		} else {
			notifyResult(geter, 4);
		}
	}

	@Override
	public void onError(VolleyError error, int requestCode) {
		if (requestCode == 1 || requestCode == 2) {
			notifyError(getErrorMessage(error), 1);
		}
	}
}
