/*
 * Logs in with a third-party account. doLogin exchanges the third-party id, access token and
 * openId for an id and token through ThirdTokenProtocol, and then enters the base class's second
 * stage. A result with an id of 0 or less, a null token, or a token equal to the fixed error
 * string is treated as a failure. That failure is reported with code 6001 and tag "E2".
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.account.ThirdTokenProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;

/**
 * 用途说明:第三方平台登陆方式
 */
public class ThirdPartyLoginMethod extends BaseLoginMethod {
	/**
	 * UserHelper.loginThirdParty passes its tokenId here.
	 */
	private long thirdPartyUserId;
	private String accessToken;
	private String openId;

	public ThirdPartyLoginMethod(Context context, long userId, String accessToken,
			String openId) {
		super(context);
		this.thirdPartyUserId = userId;
		this.accessToken = accessToken;
		this.openId = openId;
	}

	@Override
	public void doLogin() {
		ThirdTokenProtocol tokenProtocol = new ThirdTokenProtocol(getContext());
		ThirdTokenProtocol.ThirdTokenCallback callback = new ThirdTokenProtocol.ThirdTokenCallback() {
			@Override
			public void onThirdTokenSuccess(String userToken, long kugouUserId) {
				if (kugouUserId <= 0 || userToken == null ||
					TextUtils.equals(userToken, "\u83b7\u53d6\u7b2c\u4e09\u65b9token\u9519\u8bef")) {
					onRequestFailed(6001, "\u83b7\u53d6\u7b2c\u4e09\u65b9token\u9519\u8bef", "E2");
					onLoginFailed(6001, "\u83b7\u53d6\u7b2c\u4e09\u65b9token\u9519\u8bef", null);
					return;
				}
				saveCredentials(kugouUserId, userToken);
			}

			@Override
			public void onThirdTokenFailure(String errorMessage, int errorCode, String errorTag) {
				onRequestFailed(errorCode, errorMessage, errorTag);
				onLoginFailed(errorCode, errorMessage, null);
			}
		};
		long il = thirdPartyUserId;
		tokenProtocol.requestThirdToken(il, accessToken, openId, callback);
	}

	@Override
	protected void onLoginSuccess(LoginUser loginInfo) {
		super.onLoginSuccess(loginInfo);
		if (loginInfo != null && loginInfo.isNew) {
			// Recorded only for new users, after the base success steps have finished.
			StatisticsReporter.onEvent("dk_login_register_kugou", "1");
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
