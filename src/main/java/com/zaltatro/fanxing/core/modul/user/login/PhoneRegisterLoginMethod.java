/*
 * Registers a user and then signs in. doLogin calls registerByMobileCode when isFirstRegister is
 * true and registerByUsername otherwise. The returned id and token go to saveCredentials, so the
 * base class's second stage runs as for any login. On success it also calls
 * UserHelper.onUserStatusChanged and Constant.INSTANCE.userRegister, and records a statistic for
 * new users.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.common.helper.Constant;
import com.zaltatro.fanxing.core.modul.user.entity.KugouUserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.ToggleState;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.RegisterProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;

/**
 * 用途说明:手机注册
 */
public class PhoneRegisterLoginMethod extends BaseLoginMethod {
	private boolean isFirstRegister;
	private String phone;
	private String password;
	private String nickname;
	/**
	 * Read only on the registerByUsername path through onValue. verifyCode and nickname are used
	 * only on the mobile-code path.
	 */
	private ToggleState userInfo;
	private String verifyCode;

	private RegisterProtocol.RegisterCallback protocolCallback = new RegisterProtocol.RegisterCallback() {
		@Override
        public void onSuccess(KugouUserInfo userInfo) {
			long kugouUserId = userInfo.getUserid();
			String kugouToken = userInfo.getToken();
			saveCredentials(kugouUserId, kugouToken);
		}

        @Override
        public void onFailure(String errorMessage, int errorCode, String errorTag) {
			onRequestFailed(errorCode, errorMessage, errorTag);
			// The errorTag goes to onRequestFailed only; onLoginFailed receives null.
			onLoginFailed(errorCode, errorMessage, null);
		}
	};

	public PhoneRegisterLoginMethod(Context context, boolean isFirstRegister,
			String phone, String password, String nickname, ToggleState userInfo, String verifyCode) {
		super(context);
		this.isFirstRegister = isFirstRegister;
		this.phone = phone;
		this.password = password;
		this.nickname = nickname;
		this.userInfo = userInfo;
		this.verifyCode = verifyCode;
	}

	@Override
	public void doLogin() {
		if (isFirstRegister) {
			RegisterProtocol rp = new RegisterProtocol(getContext());
			rp.registerByMobileCode(phone, verifyCode, password, nickname, -1, protocolCallback);
		} else {
			RegisterProtocol rp = new RegisterProtocol(getContext());
			rp.registerByUsername(phone, password, null, userInfo.onValue, protocolCallback);
		}
	}

	@Override
	protected void onLoginSuccess(LoginUser loginInfo) {
		super.onLoginSuccess(loginInfo);
		// loginInfo.userId is the app user id from handleUserIdInfo, not the id returned by
		// registration.
		UserHelper.onUserStatusChanged(getContext(), 0, loginInfo.userId);
		Constant.INSTANCE.userRegister(loginInfo.userId);
		if (loginInfo.isNew) {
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
