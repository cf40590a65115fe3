/*
 * Builds signed JSON request bodies for account services and decodes their replies. Each build
 * reads the client time in seconds and computes an MD5 key over app id, app key, client version
 * and that time. It encrypts the request parameters together with the time under encryptKey, then
 * writes them beside the caller's fields and the device mid through toJsonString into a UTF-8
 * StringEntity. SignedResponseHandler turns the server's status and error_code fields, or a
 * transport failure, into one onDataReceived, onError or onErrorWithData call for subclasses.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.CryptoUtils;
import com.zaltatro.fanxing.core.protocol.AppInfo;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignedProtocol extends FxProtocolClient {

	public SignedProtocol(Context context) {
		super(context);
	}

	/**
	 * 第三方验证模式
	 */
	public static int thirdPartyMode = 1;

	/**
	 * appId, appKey and encryptKey feed every signature and encryption step below; subclasses can
	 * reassign them before building an entity.
	 */
	protected int appId = 2881;
	protected String appKey = "";
	protected String encryptKey = "";

	/**
	 * Writes each entry as a "key":value pair, with Integer and Long values bare and any other
	 * value, null included, inside quotes. The last comma is then cut and a closing brace added,
	 * so {a=1, b=x} gives "a":1,"b":"x"} in HashMap iteration order. A null or empty map returns
	 * an empty string.
	 */
	protected static String toJsonString(Map map) {
		if (map == null || map.size() == 0) {
			return "";
		}
		String result = "";

		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
			result += "\"" + entry.getKey() + "\":";
			if (entry.getValue() instanceof Integer
					|| entry.getValue() instanceof Long) {
				result += entry.getValue() + ",";
			} else {
				result += "\"" + entry.getValue() + "\",";
			}
		}
		result = result.substring(0, result.lastIndexOf(","));
		result = result + "}";

		return result;
	}

	/**
	 * Returns whole seconds since the epoch, and the locale does not change the instant:
	 * 1234567890123 ms gives 1234567890.
	 */
	protected long getClientTime() {
		final Calendar baseCal = Calendar.getInstance(Locale.CHINA);
		return baseCal.getTimeInMillis() / 1000;
	}

	/**
	 * Each of these wrappers takes one clock reading, so the signature, the encrypted params and
	 * the clienttime field all share the same second.
	 */
	protected HttpEntity buildEntity(Map<String, Object> requestEntityMap,
			Map<String, Object> requestParamsMap) {
		long clientTime = getClientTime();
		return buildSignedEntity(clientTime, requestEntityMap, requestParamsMap);
	}

	protected HttpEntity buildEntityWithToken(
			Map<String, Object> requestEntityMap,
			Map<String, Object> requestParamsMap,
			Map<String, Object> requestParamsMap1) {
		long clientTime = getClientTime();
		return buildSignedEntityWithToken(clientTime, requestEntityMap,
				requestParamsMap, requestParamsMap1);
	}

	protected HttpEntity buildEntityAlt(Map<String, Object> requestEntityMap,
			Map<String, Object> requestParamsMap) {
		long clientTime = getClientTime();
		return buildSignedEntityAlt(clientTime, requestEntityMap,
				requestParamsMap);
	}

	/**
	 * Body for third-party mode: a copy of the caller's map plus mid. Only when mode equals
	 * thirdPartyMode is a third_content field added, holding the app id and key encrypted with the
	 * encryptKey argument rather than the field. No signature or client time is added, and a null
	 * map is treated as empty.
	 */
	protected HttpEntity buildThirdPartyEntity(int mode,
			Map<String, Object> requestEntityMap, String encryptKey) {
		if (requestEntityMap == null) {
			requestEntityMap = new HashMap<String, Object>();
		}
		final String mid = AppInfo.getMid();
		final Map<String, Object> entityMap = new HashMap<String, Object>(
				requestEntityMap);
		entityMap.put("mid", mid);
		if (mode == thirdPartyMode) {
			final Map<String, Object> thirdEntityMap = new HashMap<String, Object>();
			thirdEntityMap.put("third_appid", appId);
			thirdEntityMap.put("third_appkey", appKey);
			entityMap.put("third_content",
					encryptJsonBody(thirdEntityMap, encryptKey));
		}
		// If the charset is rejected, the exception is printed and null is returned, so callers
		// can receive a null entity.
		StringEntity entity = null;
		try {
			entity = new StringEntity(toJsonString(entityMap), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 构建签名entity
	 * 
	 * @param clientTime
	 * @param requestEntityMap
	 * @param requestParamsMap
	 * @return
	 */
	protected HttpEntity buildSignedEntity(long clientTime,
			Map<String, Object> requestEntityMap, Map<String, Object> requestParamsMap) {
		if (requestEntityMap == null) {
			requestEntityMap = new HashMap<String, Object>();
		}
		if (requestParamsMap == null) {
			requestParamsMap = new HashMap<String, Object>();
		}
		final int clientVer = AppInfo.getVersion();

		final String mid = AppInfo.getMid();
		String key = computeSignature(appId, appKey, clientVer, clientTime);

		String jsonContent = buildTimedJson(requestParamsMap, clientTime);
		// The fixed fields are put after the caller's entries have been copied, so they replace
		// any caller value under the same key.
		final Map<String, Object> entityMap = new HashMap<String, Object>(
				requestEntityMap);
		entityMap.put("appid", appId);
		entityMap.put("clientver", clientVer);
		entityMap.put("mid", mid);
		entityMap.put("clienttime", clientTime);
		entityMap.put("key", key);
		entityMap.put("", jsonContent);
		StringEntity entity = null;
		try {
			entity = new StringEntity(toJsonString(entityMap), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * When containsChinese finds no match, backslashes are doubled first and quotes escaped
	 * second, so a"b becomes a\"b and the backslashes just added are not doubled again. Otherwise
	 * every char is replaced by its hex code with no padding or separator, so "A" becomes 41. A
	 * null url throws a NullPointerException.
	 */
	public static String buildUrl(String url) {
		if (!containsChinese(url)) {
			return url.replace("\\", "\\\\").replace("\"", "\\\"");
		}
		String result = "";
		for (int i = 0; i < url.length(); i++) {
			int chr1 = url.charAt(i);
			String chrstr = Integer.toHexString(chr1);
			if (chrstr.length() == 3) {
				chrstr = "" + chrstr;
			} else if (chrstr.length() == 2) {
				chrstr = "" + chrstr;
			} else if (chrstr.length() == 1) {
				chrstr = "" + chrstr;
			}
			result = result + "" + chrstr;
		}
		return result;
	}

	/**
	 * Returns true at the first char in the range that starts at '一'; an empty string returns
	 * false.
	 */
	private static boolean containsChinese(String str) {
		for (int i = 0; i != str.length(); i++) {
			char be = str.charAt(i);
			if (be >= '一' && be <= 171941) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 构建签名entity
	 * 
	 * @param clientTime
	 * @param requestEntityMap
	 * @param requestParamsMap
	 * @return
	 */
	protected HttpEntity buildSignedEntityAlt(long clientTime,
			Map<String, Object> requestEntityMap, Map<String, Object> requestParamsMap) {
		if (requestEntityMap == null) {
			requestEntityMap = new HashMap<String, Object>();
		}
		if (requestParamsMap == null) {
			requestParamsMap = new HashMap<String, Object>();
		}
		final int clientVer = AppInfo.getVersion();
		final String mid = AppInfo.getMid();
		String key = computeSignature(appId, appKey, clientVer, clientTime);

		// This is the only difference from buildSignedEntity: buildJsonBodyAlt stores the time
		// under another key inside the encrypted params.
		String jsonContent = buildJsonBodyAlt(requestParamsMap, clientTime);
		final Map<String, Object> entityMap = new HashMap<String, Object>(
				requestEntityMap);
		entityMap.put("appid", appId);
		entityMap.put("clientver", clientVer);
		entityMap.put("mid", mid);
		entityMap.put("clienttime", clientTime);
		entityMap.put("key", key);
		entityMap.put("", jsonContent);
		StringEntity entity = null;
		try {
			entity = new StringEntity(toJsonString(entityMap), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 构建带p_token的签名entity
	 * 
	 * @param clientTime
	 * @param requestEntityMap
	 * @param requestParamsMap
	 * @param requestParamsMap1
	 * @return
	 */
	protected HttpEntity buildSignedEntityWithToken(long clientTime,
			Map<String, Object> requestEntityMap, Map<String, Object> requestParamsMap,
			Map<String, Object> requestParamsMap1) {
		if (requestEntityMap == null) {
			requestEntityMap = new HashMap<String, Object>();
		}
		if (requestParamsMap == null) {
			requestParamsMap = new HashMap<String, Object>();
		}
		final int clientVer = AppInfo.getVersion();
		final String mid = AppInfo.getMid();
		String key = computeSignature(appId, appKey, clientVer, clientTime);

		String jsonContent = buildTimedJson(requestParamsMap, clientTime);
		// The second map is encrypted with the same clientTime and sent as p_token; a null or
		// empty map gives an empty p_token.
		String pTokenParams = buildTimedJson(requestParamsMap1, clientTime);

		final Map<String, Object> entityMap = new HashMap<String, Object>(
				requestEntityMap);
		entityMap.put("appid", appId);
		entityMap.put("clientver", clientVer);
		entityMap.put("mid", mid);
		entityMap.put("clienttime", clientTime);
		entityMap.put("key", key);
		entityMap.put("", jsonContent);
		entityMap.put("p_token", pTokenParams);
		StringEntity entity = null;
		try {
			entity = new StringEntity(toJsonString(entityMap), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}

	protected String encryptBody(String data) {
		return CryptoUtils.encrypt(data, encryptKey);
	}

	/**
	 * String concatenation runs left to right, so appid 2881, appkey "abc", clientver 100 and time
	 * 1234567890 hash the text "2881abc1001234567890", with no separators.
	 */
	protected String computeSignature(int appid, String appkey, int clientver,
			long clientTime) {
		return CacheKeyUtils.md5(appid + appkey + clientver + clientTime);
	}

	/**
	 * Null or empty params return an empty string, unencrypted. Otherwise the map becomes a
	 * JSONObject, clienttime is added (replacing any caller value), and the JSON text is encrypted
	 * with encryptKey through encryptBody.
	 */
	private String buildTimedJson(Map<String, Object> params, long clientTime) {
		String jsonContent = "";
		if (params != null && !params.isEmpty()) {
			JSONObject json = new JSONObject(params);
			try {
				json.put("clienttime", clientTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonContent = encryptBody(json.toString());
		}
		return jsonContent;
	}

	private String buildJsonBodyAlt(Map<String, Object> params, long clientTime) {
		String jsonContent = "";
		if (params != null && !params.isEmpty()) {
			JSONObject json = new JSONObject(params);
			try {
				json.put("", clientTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonContent = encryptBody(json.toString());
		}
		return jsonContent;
	}

	/**
	 * Works like buildTimedJson but adds no time and encrypts with the given key instead of
	 * encryptKey.
	 */
	private String encryptJsonBody(Map<String, Object> params, String key) {
		String jsonContent = "";
		if (params != null && !params.isEmpty()) {
			JSONObject json = new JSONObject(params);
			jsonContent = CryptoUtils.encrypt(json.toString(), key);
		}
		return jsonContent;
	}

	/**
	 * Maps server error codes to user-facing messages; any code not listed returns null, so
	 * onError can receive a null message.
	 */
	protected static String getErrorMessage(int errorCode) {
		String errorMessage = null;
		switch (errorCode) {
		case 20015:
			errorMessage = "您今天的验证次数用光了，请明天重试";
			break;
		case 20020:
			errorMessage = "验证码已过期，请重新获取";
			break;
		case 20021:
			errorMessage = "";
			break;
		case 34207:
			errorMessage = "新帐号注册维护中，给您带来的不便敬请谅解";
			break;
		case 30502:
			errorMessage = "操作太频繁，请稍后再试";
			break;
		case 34182:
			errorMessage = "";
			break;
		case 30703:
			errorMessage = "用户帐号不存在";
			break;
		case 30704:
			errorMessage = "读取用户信息失败";
			break;
		case 30705:
			errorMessage = "";
			break;
		case 30706:
			errorMessage = "登录失败次数太多";
			break;
		case 30710:
			errorMessage = "用户名已存在";
			break;
		case 30711:
			errorMessage = "";
			break;
		case 30712:
			errorMessage = "手机号已存在";
			break;
		case 30713:
			errorMessage = "从分配池获取acmeid失败";
			break;
		case 30714:
			errorMessage = "创建新用户失败";
			break;
		case 30505:
			errorMessage = "注册次数过多，IP限制";
			break;
		case 30701:
			errorMessage = "";
			break;
		case 30709:
			errorMessage = "本次操作需要验证码";
			break;
		}
		return errorMessage;
	}

	/**
	 * Subclasses implement onDataReceived and onError and may override onErrorWithData; each
	 * failure or success call leads to exactly one of them.
	 */
	protected abstract static class SignedResponseHandler extends
			TextHttpResponseHandler {

		/**
		 * Reset on every failure or error reply and read through getErrorText.
		 */
		String errorText;

		public SignedResponseHandler() {
		}

		protected abstract void onDataReceived(JSONObject json);

		protected abstract void onError(Integer errorCode, String errorMessage);

		/**
		 * Transport failures map to codes: a timeout gives 100001, an unknown host 100002, a
		 * refused host connection 100003, and an HttpResponseException the HTTP status. A null or
		 * any other throwable gives 100000, so for example an UnknownHostException calls onError
		 * with 100002.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable error) {
			errorText = "";
			int errorCode = 100000;
			String errorMessage = "";
			if (error != null) {
				if (error instanceof ConnectTimeoutException
						|| error instanceof SocketTimeoutException) {
					// 超时
					errorCode = 100001;
					errorMessage = "";
				} else if (error instanceof HttpResponseException) {
					errorCode = statusCode;
					errorText = "";
					errorMessage = "";
				} else if (error instanceof HttpHostConnectException) {
					errorCode = 100003;
					errorMessage = "";
				} else if (error instanceof UnknownHostException) {
					errorCode = 100002;
					errorMessage = "";
				}
			}
			onError(errorCode, errorMessage);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// An empty body is reported as error -1 before any parsing.
			if (TextUtils.isEmpty(responseString)) {
				onError(-1, "");
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				int status = json.optInt("status");
				// status 1 means success; data is null when the field is missing or is not an
				// object, and onDataReceived gets it as it is.
				if (status == 1) {
					final JSONObject data = json.optJSONObject("data");
					onDataReceived(data);
				} else {
					// error_code defaults to -1 when absent. optString returns the text "null" for
					// a JSON null data field, which is why that text counts as no data.
					final int errorCode = json.optInt("error_code", -1);
					final String errorMessage = getErrorMessage(errorCode);
					final String data = json.optString("data");
					LogUtil.debug("FxHttp", "errorMsg:" + errorMessage);
					errorText = "";
					if (TextUtils.isEmpty(data) || data.trim().equals("null")) {
						onError(errorCode, errorMessage);
					} else {
						onErrorWithData(errorCode, errorMessage, data);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorText = "";
				onError(-1, e.getMessage());
			}
		}

		/**
		 * The default ignores the call, so a subclass that does not override it gets no callback
		 * for error replies that carry data.
		 */
		protected void onErrorWithData(Integer errorCode, String errorMessage,
				String errorData) {
		};

		protected String getErrorText() {
			return errorText;
		}

	}

}
