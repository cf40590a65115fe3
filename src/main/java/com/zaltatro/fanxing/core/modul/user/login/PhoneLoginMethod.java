/*
 * Logs in with a phone number and SMS code through LoginProtocol2.loginByVerifyCode, passing
 * isRegister and userId along. Success hands the returned id and token to saveCredentials in the
 * base class, which completes the second stage. The success override adds a registration statistic
 * for new users.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.account.LoginProtocol2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;

public class PhoneLoginMethod extends BaseLoginMethod {
	private String phone;
	private String smsCode;
	private boolean isRegister;
	private long userId;

	/**
	 * Unlike AccountLoginMethod, each failure callback calls onRequestFailed itself.
	 * onExtendedResult passes newDeviceToken in the errorTag position, while the plain failure
	 * passes null.
	 */
	private LoginProtocol2.ExtendedLoginCallback protocolCallback = new LoginProtocol2.ExtendedLoginCallback() {
		@Override
		public void onExtendedResult(Integer errorCode, String errorMessage, String errorTag,
				String newDeviceToken) {
			onRequestFailed(errorCode != null ? errorCode : -1 ,errorMessage, errorTag);
			PhoneLoginMethod.this.onLoginFailed(errorCode != null ? errorCode : -1 ,errorMessage, newDeviceToken);
		}

		@Override
		public void onLoginFailed(Integer errorCode, String errorMessage, String errorTag) {
			onRequestFailed(errorCode != null ? errorCode : -1 ,errorMessage, errorTag);
			PhoneLoginMethod.this.onLoginFailed(errorCode != null ? errorCode : -1 ,errorMessage, null);
		}

		@Override
		public void onLoginResult(int kugouUserId, String userToken, String newDeviceToken) {
			saveCredentials(kugouUserId, userToken);
		}
	};

	public PhoneLoginMethod(Context context, String phone, String smsCode, boolean isRegister,
			long userId) {
		super(context);
		this.phone = phone;
		this.smsCode = smsCode;
		this.isRegister = isRegister;
		this.userId = userId;
	}

	@Override
	public void doLogin() {
		LoginProtocol2 loginProtocol = new LoginProtocol2(getContext());
		loginProtocol.loginByVerifyCode(phone, smsCode, isRegister, userId, protocolCallback);
	}

	@Override
	protected void onLoginSuccess(LoginUser loginInfo) {
		super.onLoginSuccess(loginInfo);
		// The null check guards isNew, although super.onLoginSuccess has already dereferenced
		// loginInfo.
		if (loginInfo != null && loginInfo.isNew) {
			StatisticsReporter.onEvent("dk_login_register_phone");
		}
	}

	@Override
	protected void onLoginFailed(int errorCode, String errorMessage, String errorTag) {
		super.onLoginFailed(errorCode, errorMessage, errorTag);
	}

	@Override
	protected int getLoginType() {
		return 0;
	}
}
