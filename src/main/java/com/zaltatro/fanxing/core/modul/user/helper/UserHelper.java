/*
 * Static entry points for the user account lifecycle. Each login* method calls ensureNetwork, then
 * hands its arguments to a login method or task object whose callback receives the result. Those
 * login methods call back into saveUserToken and saveKugouToken, which update UserInfoManager and
 * persist an encrypted JSON record under accountInfoKey in the default SharedPreferences.
 * getStoredUser reads that record back, and clearStoredUser and logout remove it.
 * syncThirdPartyProfile chains an avatar download, a cloud upload and profile updates that end in
 * refreshIfLoggedIn.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.modul.user.entity.ToggleState;
import com.zaltatro.fanxing.core.modul.user.login.AccountLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.KugouLoginTask;
import com.zaltatro.fanxing.core.modul.user.login.PhoneLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.PhoneRegisterLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.ThirdPartyLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.ThirdPartyLoginTask;
import com.zaltatro.fanxing.core.modul.user.manager.UserManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.PasswordProtocol;
import com.zaltatro.fanxing.core.protocol.account.UpdateUserInfoProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserAccountProtocol;
import com.zaltatro.fanxing.core.protocol.photo.CloudPictureUploadProtocol;
import com.zaltatro.fanxing.core.session.SessionReporter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;
import com.zaltatro.shortvideo.common.utils.EncryptUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserData;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {
	/**
	 * The preference key is the EncryptUtils output, not the plain text, so every read and write
	 * of the stored record must go through this one constant.
	 */
	private static final String accountInfoKey = EncryptUtils.encrypt("user_account_info");
	/**
	 * Bound to the main looper when the class loads, so runnables posted through postToMainThread
	 * run on the UI thread whichever thread posts them.
	 */
	protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Every method here is static and the class holds no instance state, so this object only
	 * serves lookups by instance.
	 */
	private static final UserHelper INSTANCE = new UserHelper();

	/** The instance registered with the service router under "UserHelper". */
	public static UserHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * 记录酷狗用户 id 与 token，并同步绑定手机状态
	 *
	 * @param userId
	 * @param userToken
	 */
	public static void saveUserToken(long userId, String userToken) {
		// UserInfoManager is updated first and synchronously; the bind-mobile request that follows
		// is asynchronous and only changes the bind flag later. Nothing is written to preferences
		// here; that happens in saveKugouToken.
		UserInfoManager.setKugouInfo(userId, userToken);
		syncBindMobile(AppContext.getContext(), userId, userToken);
	}

	public static void onUserStatusChanged(Context context, int statusId, long userId) {
	}

	private static void postToMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public static void logout(Context context) {
		// Returns early when no one is logged in, so calling logout twice does nothing the second
		// time.
		if (!UserInfoManager.isLogin()) {
			return;
		}
		final long oldKugouID = UserInfoManager.getKugouId();
		AccessTokenKeeper.clear(context);
		// Must run before UserInfoManager.clear() below, because it reads the id from
		// UserInfoManager.
		SessionReporter.onLogout(context, UserInfoManager.getKugouId());
		//Clear cached user data
		UserInfoManager.clear();
		clearStoredUser(context);
		// Posted after UserInfoManager and the preference record are cleared but before
		// UserManager.clearUser runs, so subscribers see the id and token already gone.
		ShortVideoEvent event = new ShortVideoEvent(260, null);
		EventBus.getDefault().post(event);
		 //清除用户缓存数据
		 UserManager.getInstance().clearUser();
	}

	/**
	 * 获取SharedPreferences
	 *
	 * @param context
	 * @return
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 清除缓存的用户信息
	 *
	 * @param context
	 */
	public static void clearStoredUser(Context context) {
		// apply() commits to disk asynchronously, but the in-memory preferences change at once, so
		// a getStoredUser call right after this returns null.
		getPreferences(context).edit().remove(accountInfoKey).apply();
	}

	/**
	 * Replaces the whole record, so the last save wins and no fields survive from an earlier one.
	 */
	private static void saveStoredUser(Context context, JSONObject userJson) {
		String encryptedStr = EncryptUtils.encrypt(userJson.toString());
		getPreferences(context).edit().putString(accountInfoKey, encryptedStr).apply();
	}

	/**
	 * 缓存酷狗用户 id 与 token
	 *
	 * @param context
	 * @param userId
	 * @param token
	 */
	public static void saveKugouToken(Context context, long userId, String token) {
		// Both flags are set so that getStoredUser skips the account and password fields and
		// returns UserData with empty name and password.
		JSONObject storedUser = new JSONObject();
		try {
			storedUser.put("thirdparty", false);
			storedUser.put("is_kugou_token", true);
			storedUser.put("kugou_user_id", userId);
			storedUser.put("kugou_token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		saveStoredUser(context, storedUser);
	}

	/**
	 * 获取缓存的用户信息
	 *
	 * @param context
	 * @return
	 */
	public static UserData getStoredUser(Context context) {
		UserData userInfo = null;
		String encryptedStr = getPreferences(context).getString(accountInfoKey, null);
		if (!TextUtils.isEmpty(encryptedStr)) {
			try {
				byte[] jsonBytes = EncryptUtils.decrypt(encryptedStr);
				// Decodes with the platform default charset.
				String jsonStr = new String(jsonBytes);
				JSONObject jsonObj = new JSONObject(jsonStr);

				boolean isThirdParty = jsonObj.optBoolean("thirdparty", false);
				boolean isKugouToken = jsonObj.optBoolean("is_kugou_token", false);
				String userName = "";
				String password = "";
				// A record with neither flag must carry account and password; getString throws if
				// either is missing, and the catch below turns that into a null result.
				if(!isThirdParty && !isKugouToken) {
					userName = jsonObj.getString("account");
					password = jsonObj.getString("password");
				}

				// optLong yields 0 for a missing id, which fails the check below, as does a
				// missing token (optString gives "").
				long userId = jsonObj.optLong("kugou_user_id");
				String userToken = jsonObj.optString("kugou_token");
				if(userId > 0L && !TextUtils.isEmpty(userToken)) {
					userInfo = new UserData(userId, userToken,
							userName, password);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}
	/**
	 * 第三方 token 登录
	 * @param context
	 * @param tokenId
	 * @param openId
	 * @param thirdParty
	 * @param callback
	 */
	public static void loginThirdParty(final Context context, final long tokenId, final String openId,
			final String thirdParty, LoginCallback callback) {
		// With no network the callback gets onNetworkError before this returns and no login object
		// is created; tokenId becomes the ThirdPartyLoginMethod userId.
		if (!ensureNetwork(callback, true)) {
			return;
		}
		ThirdPartyLoginMethod thirdPartyLogin = new ThirdPartyLoginMethod(context, tokenId, openId, thirdParty);
		thirdPartyLogin.setCallback(callback).doLogin();
	}

	/**
	 * 用于登陆的基础实现
	 * @param context
	 * @param account
	 * @param password
	 * @param sign
	 */
	public static void loginByAccount(final Context context, final String account, final String password,String time,String sign,
			LoginCallback callback) {
		if (!ensureNetwork(callback, true)) {
			return;
		}
		AccountLoginMethod accountTask  = new AccountLoginMethod(context, account,password,time,sign );
		accountTask.setCallback(callback).doLogin();
	}

	/**
	 * 用于登陆的基础实现
	 * @param context
	 * @param account
	 * @param password
	 * @param verifyCode
	 * @param sign
	 * @param captchaKey
	 * @param captchaCode
	 * @param callback
	 */
	public static void loginByAccountDetailed(final Context context, final String account, final String password,String verifyCode, String sign,
			final String captchaKey, final String captchaCode, LoginCallback callback) {
		if (!ensureNetwork(callback, true)) {
			return;
		}
		AccountLoginMethod accountTask  = new AccountLoginMethod(context, account,password,verifyCode,sign,captchaKey,captchaCode );
		accountTask.setCallback(callback).doLogin();
	}

	/**
	 * 开放平台登录登录
	 * @param context
	 * @param platformId
	 * @param accessToken
	 * @param openId
	 * @param si
	 * @param convertToSuccess
	 * @param callback
	 */
	public static void loginByOpenPlatform(final Context context, int platformId, final String accessToken,
            String openId, final String si, final boolean convertToSuccess, LoginCallback callback) {
		if (!ensureNetwork(callback, true)) {
			return;
		}
		new ThirdPartyLoginTask(context, platformId, accessToken, openId).setCallback(callback).doLogin();
	}

	/**
	 * 酷狗 token 登录
	 *
	 * @param context
	 * @param userId
	 * @param userToken
	 * @param callback
	 */
	public static void loginByToken(final Context context, long userId,
            final String userToken, LoginCallback callback) {
		if (!ensureNetwork(callback, true)) {
			return;
		}
		KugouLoginTask task = new KugouLoginTask(context, userId, userToken);
		task.setCallback(callback).doLogin();
	}

	/**
	 * 手机号登录
	 */
	public static void loginByPhone(Context context, final String phoneNumber, final String smsCode, final boolean isRegister,
			long userId, LoginCallback callback) {
		if (!ensureNetwork(callback, true)) {
			return;
		}
		// The outcome arrives only through the callback and the EventBus events posted by
		// BaseLoginMethod.
		new PhoneLoginMethod(context, phoneNumber, smsCode, isRegister, userId).setCallback(callback).doLogin();
	}

	/**
	 * Reads the cached nickname and avatar URL for platformId 1, 3 or 36; any other id leaves both
	 * null. The upload chain starts only when both values are non-empty.
	 */
	public static void syncThirdPartyProfile(Context context, int platformId) {
		String nickName = null;
		String headImgUrl = null;
		if (platformId == 1) {
			// qq
			nickName = (String) SharedPreferencesUtil.get(context,
					"KEY_QQ_NICKNAME", null);
			headImgUrl = (String) SharedPreferencesUtil.get(context,
					"KEY_QQ_HEAD_IMG_URL", null);
		} else if (platformId == 3) {
			// sinaweibo
			nickName = (String) SharedPreferencesUtil.get(context,
					"KEY_SINA_NICKNAME", null);
			headImgUrl = (String) SharedPreferencesUtil.get(context,
					"KEY_SINA_HEAD_IMG_URL", null);
		} else if (platformId == 36) {
			// weixin
			nickName = (String) SharedPreferencesUtil.get(context,
					"KEY_WEIXIN_NICKNAME", null);
			headImgUrl = (String) SharedPreferencesUtil.get(context,
					"KEY_WEIXIN_HEAD_IMG_URL", null);
		}
		if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(headImgUrl)) {
			uploadThirdPartyAvatar(context,headImgUrl,nickName);
		}
	}

	/**
	 * Each step is asynchronous and starts from the previous step's success callback. Failures at
	 * any stage are only logged, and nothing is reported to the caller.
	 */
	private static void uploadThirdPartyAvatar( final Context context,
			String headImgUrl, final String nickName) {
		HttpClient.get(headImgUrl, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] headerBytes) {
				String format = null;
				// Only the first Content-Type header is examined because of the break. Matching is
				// exact apart from case, so "image/jpeg; charset=x" leaves format null and nothing
				// is uploaded.
				for (Header header : headers) {
					if ("Content-Type".equalsIgnoreCase(header.getName())) {
						String value = header.getValue();
						if ("image/jpeg".equalsIgnoreCase(value)) {
							format = "jpeg";
						} else if ("image/gif".equalsIgnoreCase(value)) {
							format = "gif";
						} else if ("image/png".equalsIgnoreCase(value)) {
							format = "png";
						} else if ("image/bmp".equalsIgnoreCase(value)) {
							format = "bmp";
						}
						break;
					}
				}
				if (format != null) {
					CloudPictureUploadProtocol uploader = new CloudPictureUploadProtocol(context);
					uploader.upload("fxuserlogo", format, headerBytes,
							new CloudPictureUploadProtocol.UploadCallback() {
								@Override
								public void onSuccess(JSONObject object) {
									try {
										// Example: an upload response with filename "a.jpg" gives
										// "/v2/fxuserlogo/a.jpg". A missing filename makes
										// getString throw, and the catch below skips both updates.
										final String path = "/v2/fxuserlogo/"
												+ object.getString("filename");
										UpdateUserInfoProtocol mp = new UpdateUserInfoProtocol(
												context);
										// Sends only the avatar path with an empty nickname; the
										// nickname goes in a separate request below. The two
										// requests are not ordered against each other.
										mp.updateUserInfo("", path, null, null,
												new FxProtocolClient.ResponseHandler() {
													@Override
													public void onSuccess(String t) {
														// Each successful update triggers a refresh, so full
														// success refreshes the user twice.
														UserHelper.refreshIfLoggedIn(
																context, null);
													}

													@Override
													public void onNetworkError() {
														Logger.debug(
																"UserHelper",
																"UpdateUserInfo 3thParty onNetworkError ");
													}

													@Override
													public void onFail(
															Integer errorCode,
															String errorMessage) {
														Logger.debug(
																"UserHelper",
																"UpdateUserInfo 3thParty onFail errorCode="
																		+ errorCode
																		+ "errorMessage="
																		+ errorMessage);

													}
												});
										UpdateUserInfoProtocol mp1 = new UpdateUserInfoProtocol(
												context);
										mp1.updateUserInfo(nickName, "", null, null,
												new FxProtocolClient.ResponseHandler() {
													@Override
													public void onSuccess(String t) {
														UserHelper.refreshIfLoggedIn(
																context, null);
													}

													@Override
													public void onNetworkError() {
														Logger.debug(
																"UserHelper",
																"UpdateUserInfo 3thParty onNetworkError ");
													}

													@Override
													public void onFail(
															Integer errorCode,
															String errorMessage) {
														Logger.debug(
																"UserHelper",
																"UpdateUserInfo 3thParty onFail errorCode="
																		+ errorCode
																		+ "errorMessage="
																		+ errorMessage);

													}
												});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFail(int errorCode, String errorMessage) {
									Logger.debug("UserHelper",
											"CloudPictureUpload onFail:"
													+ errorCode + errorMessage);
								}

								@Override
								public void onNetworkError() {
									Logger.debug(
											"UserHelper",
											"CloudPictureUpload onNetworkError ");
								}
							});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBytes, Throwable e) {
				Logger.debug(
						"UserHelper",
						"Download 3th Party user header image onFailure, statusCode="
								+ statusCode + "error=" + e.getMessage());

			}
		});
	}

	/**
	 * 手机注册登录接口
	 * @param context
	 * @param phoneNumber
	 * @param verifyCode
	 * @param password
	 * @param username
	 * @param m
	 * @param callback
	 */
	public static void registerByPhone(Context context, String phoneNumber,
			String verifyCode, final String password, final String username,
			final int m, LoginCallback callback) {
		// Unlike the login entry points, this does no network check. isFirstRegister is always
		// true here, so registration goes by mobile code with verifyCode in the verify-code position.
		// m == 1 turns the toggle on.
		PhoneRegisterLoginMethod task = new PhoneRegisterLoginMethod(context,
				true, phoneNumber, password, username, new ToggleState(m == 1),
				verifyCode);

		task.setCallback(callback).doLogin();
	}
	
	/**
	 * Reports the result of changePassword.
	 */
	public interface RefreshCallback {
		void onSuccess();

		void onFailure(String errorMessage);
	}

    /**
     * Reports the not-logged-in case from refreshIfLoggedIn.
     */
    public interface LoginErrorCallback {
        void onLoginError(String errorMessage, int errorCode, String errorTag);
    }

	/**
	 * 已登录时刷新用户信息，未登录时回调错误
	 * @param context
	 */
	public static void refreshIfLoggedIn(final Context context, final LoginErrorCallback callback) {
		// When logged in, the refresh result is not reported through callback. When logged out
		// with a null callback, nothing happens. The error uses code 600099 and tag "E6".
		if (UserInfoManager.isLogin()) {
			UserManager.getInstance().refresh();
		} else if (callback != null) {
			callback.onLoginError("\u672a\u767b\u5f55", 600099, "E6");
		}
	}

	/**
	 * 修改密码
	 * @param context
	 * @param userId
	 * @param oldPassword
	 * @param newPassword
	 * @param callback
	 */
	public static void changePassword(final Context context,
			long userId, String oldPassword, String newPassword,
			final RefreshCallback callback) {
		// There is no network check here. On success the local session is logged out before
		// callback.onSuccess runs, so the caller sees a logged-out state.
		PasswordProtocol.ModifyPasswordCallback modifyCallback = new PasswordProtocol.ModifyPasswordCallback() {
			@Override
			public void onSuccess() {
				logout(context);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(String errorMessage) {
				if (callback != null) {
					callback.onFailure(errorMessage);
				}
			}
		};
        PasswordProtocol protocol = new PasswordProtocol(context);
        protocol.modifyPassword(userId, oldPassword, newPassword,
				modifyCallback);
	}
	/**
	 * 同步用户绑定手机状态
	 *
	 * @param context
	 * @param userId
	 * @param userToken
	 */
	public static void syncBindMobile(Context context, long userId, String userToken) {
		UserAccountProtocol protocol = new UserAccountProtocol(context);

		UserAccountProtocol.UserAccountCallback callback = new UserAccountProtocol.UserAccountCallback() {

			@Override
			public void onError(int code, String msg) {
				//同步失败不处理
			}

			@Override
			public void onSuccess(JSONObject bindInfoObj) {
				// Any value other than 1, including a missing field (optInt gives 0), stores 0.
				// Errors leave the previously stored flag unchanged.
				if(bindInfoObj.optInt("bindmobile") == 1) {
					UserInfoManager.setBindMobile(1);
				} else {
					UserInfoManager.setBindMobile(0);
				}
			}
		};
		protocol.requestBindInfo(userId, userToken, callback);
	}

	/**
	 * 不可用时通知回调并返回 false
	 */
	private static boolean ensureNetwork(final LoginCallback callback, final boolean notifyNow) {
		// Only network availability is checked. With notifyNow true, onNetworkError runs before this
		// returns; with false it is posted to the main thread and arrives after false is returned.
		if (!AppContext.isNetworkAvailable()) {
			if (callback != null) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						callback.onNetworkError();
					}
				};
				if (notifyNow) {
					runnable.run();
				} else {
					postToMainThread(runnable);
				}
			}
			return false;
		}
		return true;
	}
}
