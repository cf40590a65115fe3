/*
 * Shared two-stage login for the login methods. A subclass's doLogin gets a user id and token, and
 * saveCredentials stores them. fetchUserIdInfo then asks LoginProtocol.requestLogin for the app
 * user id. handleUserIdInfo saves the token record, reports success through event 257 and the
 * callback, and refreshes UserManager. Every failure route ends in onLoginFailed, which clears
 * UserInfoManager, posts event 258 and calls callback.onFailure. setCallback has to be called
 * before doLogin for the caller to hear the result.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.UserIdInfo;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.manager.UserManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.LoginProtocol;
import com.zaltatro.fanxing.core.session.SessionReporter;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.protocol.AdEventReporter;
import com.zaltatro.shortvideoapp.module.msgcenter.helper.DKMessageCenterHelper;

import de.greenrobot.event.EventBus;

/**
 * 用途说明:登录方式的基类
 */
public abstract class BaseLoginMethod implements ILoginMethod {
	/**
	 * Held for this object's life and used for protocol objects and saving the token record.
	 */
	private Context context;
	private LoginCallback callback;
	/**
	 * Captured once at construction and sent with requestLogin.
	 */
	private String appId;

	public BaseLoginMethod(Context context) {
		this.context = context;
		appId = String.valueOf(AppContext.getAppId());
	}

	/**
	 * Returns this so the call chains into doLogin. A null callback is allowed, and results then
	 * reach only the EventBus.
	 */
	public ILoginMethod setCallback(LoginCallback callback) {
		this.callback = callback;
		return this;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * The callback runs after the login type, event 257 and session report are recorded. The
	 * message-center fetch and statistics follow it. AdEventReporter fires only for new users.
	 */
	protected void onLoginSuccess(LoginUser loginInfo) {
		// 记录登录类型
		UserInfoManager.setLoginType(getLoginType());
		ShortVideoEvent event = new ShortVideoEvent(257, loginInfo);
		EventBus.getDefault().post(event);
		SessionReporter.onLogin(context, loginInfo.kugouId);
		if (callback != null) {
			callback.onSuccess(loginInfo);
		}
		DKMessageCenterHelper.fetchSaveEntity(loginInfo.kugouId);
		StatisticsReporter.onEvent("dk_login_success");
		if (loginInfo.isNew) {
			AdEventReporter.report("1");
		}
	}

	protected void onLoginFailed(int errorCode, String errorMessage, String errorTag) {
		// 登录失败，清空用户信息
		UserInfoManager.clear();
		ShortVideoEvent event = new ShortVideoEvent(258, null);
		EventBus.getDefault().post(event);
		if (callback != null) {
			callback.onFailure(errorCode, errorMessage, errorTag);
		}
	}

	/**
	 * This hook does nothing here; subclasses call it for first-stage failures before calling
	 * onLoginFailed.
	 */
	protected void onRequestFailed(int errorCode, String errorMessage, String errorTag) {
	}

	/**
	 * This hook does nothing here; it is called only for second-stage failures in fetchUserIdInfo.
	 */
	protected void onServerFailed(int errorCode, String errorMessage, String errorTag) {
	}

	protected abstract int getLoginType();

	protected void saveCredentials(long userId, String userToken) {
		// Has to precede fetchUserIdInfo, which reads the token back from UserInfoManager.
		UserHelper.saveUserToken(userId, userToken);
		fetchUserIdInfo(userId);
	}

	protected void handleUserIdInfo(UserIdInfo userIdInfo) {
		// Only the value 1 counts as new.
		boolean isNew = userIdInfo.getIsNew() == 1;

		long newUserId = userIdInfo.getUserId();
		long kugouUserId = UserInfoManager.getKugouId();
		String kugouToken = UserInfoManager.getToken();
		UserInfoManager.setUserId(newUserId);
		// The preference record is written only here, after the second stage succeeds, so a failed
		// login never persists a token.
		UserHelper.saveKugouToken(context, kugouUserId, kugouToken);
		LoginUser loginUser = new LoginUser(newUserId, kugouUserId,
				kugouToken, isNew);
		onLoginSuccess(loginUser);

		// Runs after the success callback and events, so listeners may see user data that has not
		// been refreshed yet.
		refreshUserData(newUserId);
	}

	private void fetchUserIdInfo(final long userId) {
		LoginProtocol loginProtocol = new LoginProtocol(context);
		String nickName = UserInfoManager.getNickName();
		int type = getLoginType();
		String token = UserInfoManager.getToken();

		FxProtocolClient.TypedObjectHandler<UserIdInfo> handler = new FxProtocolClient.TypedObjectHandler<UserIdInfo>() {
			@Override
			public void onSuccess(UserIdInfo t) {
				handleUserIdInfo(t);
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				// For 1100005, logout, opening the login screen and a toast are scheduled for
				// later, and the failure path below still runs immediately. A null errorCode fails
				// the null check and skips this branch.
				if (errorCode != null && errorCode == 1100005) {
					showTokenExpired(errorMessage);
				}
				onServerFailed(errorCode != null ? errorCode : -1, errorMessage, getErrorCode());
				onLoginFailed(errorCode != null ? errorCode : -1 ,errorMessage, null);
			}

			@Override
			public void onNetworkError() {
				// A network failure reports code 600001, with tag "E6" to onServerFailed and a
				// null tag to onLoginFailed.
				onServerFailed(600001, "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", "E6");
				onLoginFailed(600001, "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e",
						null);
			}
		};
		loginProtocol.requestLogin(userId, nickName, appId, type, token, handler);
	}

	private void showTokenExpired(final String errorMessage) {
		// Runs 4000 ms later on the main thread and uses the application context, not the one held
		// here.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				UserHelper.logout(AppContext.getContext().getApplicationContext());
				ActivityHelper.startLogin(AppContext.getContext().getApplicationContext());
				ToastUtils.showToast(AppContext.getContext().getApplicationContext(),
						TextUtils.isEmpty(errorMessage) ? "token\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55" : errorMessage);
			}
		}, 4 * 1000);
	}

	private void refreshUserData(long userId) {
		UserManager.getInstance().setUserId(userId);
		UserManager.getInstance().refresh();
	}
}
