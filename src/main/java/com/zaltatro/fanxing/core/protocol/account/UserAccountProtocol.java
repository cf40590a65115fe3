/*
 * Client for account services on fixed URLs. Each public request method builds a signed entity
 * through the SignedProtocol helpers, wraps the caller's UserAccountCallback in a
 * UserAccountResponseHandler, and posts the entity as application/json from a task on executor.
 * Replies are decoded by SignedResponseHandler, and the callback is invoked through
 * ProtocolExecutor.mainHandler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UserAccountProtocol extends SignedProtocol {
	private Context appContext;

	public UserAccountProtocol(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}

	public interface UserAccountCallback {
		void onError(int errorCode, String errorMessage);

		void onSuccess(JSONObject data);
	}

	/**
	 * Adapts SignedResponseHandler to UserAccountCallback, posting each result through
	 * mainHandler; a null callback drops the result. onErrorWithData is not overridden, so error
	 * replies that have a data field reach neither callback method.
	 */
	static class UserAccountResponseHandler extends SignedResponseHandler {

		private UserAccountCallback callback;

		UserAccountResponseHandler(UserAccountCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		protected void onDataReceived(final JSONObject json) {
			if (callback != null) {
				ProtocolExecutor.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(json);
					}
				});
			}
		}

		@Override
		protected void onError(final Integer errorCode,
				final String errorMessage) {
			if (callback != null) {
				ProtocolExecutor.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(errorCode, errorMessage);
					}
				});
			}
		}

	}

	/**
	 * The token and code go into the encrypted params, while userid and mobile stay plain in the
	 * body.
	 */
	public void requestUpdateMobile(long userId, String token, String mobile,
			String code, UserAccountCallback callback) {
		final String url = "https://update.user.example/v1/update_login_mobile";
		final HttpEntity entity = buildUpdateMobileEntity(userId, token,
				mobile, code);
		final UserAccountResponseHandler handler = new UserAccountResponseHandler(
				callback);
		postJson(url, entity, handler);
	}

	/**
	 * Same as requestUpdateMobile, but with an int user id and a random value that is encrypted
	 * separately and sent as p_token.
	 */
	public void requestUpdateMobileYk(int userId, String token, String mobile,
			String code, String random, UserAccountCallback callback) {
		final String url = "https://update.user.example/v1/update_login_mobile_yk";
		final HttpEntity entity = buildUpdateMobileYkEntity(userId, token,
				mobile, code, random);
		final UserAccountResponseHandler handler = new UserAccountResponseHandler(
				callback);
		postJson(url, entity, handler);
	}

	private HttpEntity buildUpdateMobileEntity(long userId, String token,
			String mobile, String code) {
		final Map<String, Object> entityMap = new HashMap<String, Object>();
		entityMap.put("userid", userId);
		entityMap.put("mobile", mobile);
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("", token);
		params.put("code", code);
		return buildEntity(entityMap, params);
	}

	private HttpEntity buildUpdateMobileYkEntity(int userId, String token,
			String mobile, String code, String random) {
		final Map<String, Object> entityMap = new HashMap<String, Object>();
		entityMap.put("userid", userId);
		entityMap.put("mobile", mobile);
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("", token);
		params.put("code", code);
		final Map<String, Object> params1 = new HashMap<String, Object>();
		// random is stored under "token" in the p_token map, kept apart from the token in the main
		// params.
		params1.put("token", random);
		return buildEntityWithToken(entityMap, params, params1);
	}

	public void requestBindInfo(long userId, String token,
			UserAccountCallback callback) {
		final String url = "http://userinfo.user.example/get_bind";
		final HttpEntity entity = buildBindEntity(userId, token);
		final UserAccountResponseHandler handler = new UserAccountResponseHandler(
				callback);
		postJson(url, entity, handler);
	}

	/**
	 * Passes null params, so the encrypted params field is empty and the token is sent in plain
	 * form in the body.
	 */
	public HttpEntity buildBindEntity(long userId, String token) {
		final Map<String, Object> entityMap = new HashMap<String, Object>();
		entityMap.put("userid", userId);
		entityMap.put("token", token);
		return buildEntity(entityMap, null);
	}

	public void requestUserInfo(int userId, int userType, String ykToken,
			UserAccountCallback callback) {
		final String url = "http://userinfo.user.example/get_user_info";
		final HttpEntity entity = buildUserInfoEntity(userId, userType, ykToken);
		final UserAccountResponseHandler handler = new UserAccountResponseHandler(
				callback);
		postJson(url, entity, handler);
	}

	/**
	 * The request is started from a task on executor and the handler receives the response;
	 * nothing is returned to the caller.
	 */
	private void postJson(final String url, final HttpEntity entity,
			final UserAccountResponseHandler handler) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				HttpClient.post(
						null,
						url,
						entity,
						"application/json", handler);
			}
		});
	}

	/**
	 * userid and type are plain body fields, while ykToken is encrypted in the params under
	 * "token".
	 */
	public HttpEntity buildUserInfoEntity(int userId, int userType,
			String ykToken) {
		final Map<String, Object> entityMap = new HashMap<String, Object>();
		entityMap.put("userid", userId);
		entityMap.put("type", userType);
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", ykToken);
		return buildEntity(entityMap, params);
	}

}
