/*
 * Sends a login request: requestLogin forwards to requestLoginFull with an empty phone number and
 * verification code, and requestLoginFull builds the JSON body and posts it asynchronously to
 * /user/login/v1 under the USER_LOGIN config key.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol extends FxProtocolClient {

	public LoginProtocol(Context context) {
		super(context);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ProtocolKeys.USER_LOGIN;
	}

	public void requestLogin(long userId, String userName, String fromType,
			int partnerId, String dynamic, ResponseHandler handler) {
		requestLoginFull(userId, userName, fromType, partnerId, "", dynamic, "", handler);
	}

	public void requestLoginFull(long userId, String userName, String fromType,
			int partnerId,String phoneNumber,String dynamic,String verifyCode, ResponseHandler handler) {
		final JSONObject json = new JSONObject();
		try {
			// putOpt skips a null value, so a null userName or fromType leaves that key out of the
			// body entirely.
			json.putOpt("userName", userName);
			json.putOpt("fromType", fromType);
			json.putOpt("partnerId", partnerId);
			// The empty strings passed by requestLogin keep the phoneNumber and verifyCode keys
			// out of the body.
			if(!TextUtils.isEmpty(phoneNumber)){
				json.putOpt("phoneNumber", phoneNumber);
			}
			json.putOpt("", dynamic);
			if(!TextUtils.isEmpty(verifyCode)){
				json.putOpt("verifyCode", verifyCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestAsync("/user/login/v1", json, handler);
	}

}
