/*
 * Logs in with account and password. doLogin sends the credentials through
 * LoginProtocol2.loginByPassword. A successful result passes the id and token to the base class's
 * saveCredentials, which runs the second stage. Failures go through onRequestFailed and then
 * onLoginFailed. The override of onLoginFailed can also log out a stored user on some error codes,
 * or open new-device verification.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.LoginProtocol2;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;

public class AccountLoginMethod extends BaseLoginMethod {
	private String account;
	private String password;
	private String verifyCode;
	private String sign;
	private String captcha;
	private String extra;

	/**
	 * The plain onLoginFailed forwards to onExtendedResult with an empty extraStr, so both failure
	 * paths share one body. errorTag reaches onRequestFailed, but this class's onLoginFailed
	 * receives extraStr in the errorTag position. A null errorCode becomes -1.
	 */
	private LoginProtocol2.LoginCallback protocolCallback = new LoginProtocol2.ExtendedLoginCallback() {
		@Override
		public void onExtendedResult(Integer errorCode, String errorMessage, String errorTag,
				String extraStr) {
			onRequestFailed(errorCode != null ? errorCode : -1 ,errorMessage, errorTag);
			AccountLoginMethod.this.onLoginFailed(errorCode != null ? errorCode : -1 ,errorMessage, extraStr);
		}

		@Override
		public void onLoginFailed(Integer errorCode, String errorMessage, String errorTag) {
			onExtendedResult(errorCode, errorMessage, errorTag, "");
		}

		@Override
		public void onLoginResult(int kugouUserId, String userToken, String extraStr) {
			saveCredentials(kugouUserId, userToken);
		}
	};

	public AccountLoginMethod(Context context, String account, String password,
							  String verifyCode, String sign) {
		// The short form leaves captcha and extra null.
		this(context, account, password, verifyCode, sign, null, null);
	}

	public AccountLoginMethod(Context context, String account, String password,
							  String verifyCode, String sign, String captcha, String extra) {
		super(context);
		this.account = account;
		this.password = password;
		this.verifyCode = verifyCode;
		this.sign = sign;
		this.captcha = captcha;
		this.extra = extra;
	}

	@Override
	public void doLogin() {
		LoginProtocol2 loginProtocol = new LoginProtocol2(getContext());
		loginProtocol.loginByPassword(account, password, verifyCode, sign, captcha, extra, protocolCallback);
	}

	@Override
	protected void onLoginSuccess(LoginUser loginInfo) {
		super.onLoginSuccess(loginInfo);
	}

	@Override
	protected void onLoginFailed(int errorCode, final String errorMessage, String errorTag) {
		super.onLoginFailed(errorCode, errorMessage, errorTag);
		Context context = getContext();
		// Example: errorCode 30701 with a stored preference record triggers logout; with no stored
		// record nothing more happens. This runs after super has already cleared UserInfoManager.
		boolean passwordError = errorCode == 34182 || errorCode == 30701;
		if (passwordError) {
			if (UserHelper.getStoredUser(context) != null) {
				Logger.debug("UserHelper", "\u5bc6\u7801\u9519\u8bef\uff0c\u505a\u6ce8\u9500\u5904\u7406");
				UserHelper.logout(context);
			}
		}
		// errorTag here is the extraStr from onExtendedResult. Through the plain onLoginFailed
		// path it is "", so verification does not open.
		if (errorCode == 30768 && !TextUtils.isEmpty(errorTag)) {
			ActivityHelper.openNewDeviceVerify(context, errorTag, account, password);
		}
	}

	@Override
	protected int getLoginType() {
		return 0;
	}
}
