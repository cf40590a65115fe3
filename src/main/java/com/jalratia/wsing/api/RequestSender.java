/*
 * Sends signed API requests through one shared OkHttp client, either as JSON POST bodies or as GET
 * query strings, each with fresh headers from RequestHeaders. Before a request goes out,
 * registerPending looks it up by url and key_other_params. A duplicate only queues its callback,
 * while a first request records an entry and is sent with an OkHttpCallback keyed the same way. On
 * completion, dispatchSuccess or dispatchError removes that entry and passes the result to every
 * queued callback. addSignature produces the key_other_params value that this lookup relies on.
 */
package com.jalratia.wsing.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.moe.base.utils.Md5Utils;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.jalratia.wsing.login.request.RequestBundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {

	private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");

	private static final OkHttpClient httpClient = OkHttpClientUtil.getInstall().getOkHttpClient();

	/**
	 * Keyed by url and key_other_params, so there is at most one in-flight entry per url and
	 * params, and a request with other params to the same url gets an entry of its own.
	 */
	private static final Map<String, RequestBundle> pendingRequests = new ConcurrentHashMap<>();

	public static void requestJson(final ResponseCallback callback, String url, LinkedHashMap<String, String> params, int reqCode, String tag) {

		try {
			// Conversion happens before registering, so a JSONException reaches the callback as an
			// UNKNOW error and leaves no pending entry behind.
			JSONObject jsonObject = ApiSigner.toJsonObject(params,url);
			if (registerPending(url, params, callback)) return;
			enqueuePost(callback, url, jsonObject, reqCode,tag);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(new VolleyError(VolleyError.TYPE.UNKNOW), reqCode);
		}
	}

	@Deprecated
	public static void enqueuePost(final ResponseCallback callback, String url, JSONObject jsonObject, int reqCode, String tag) {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.tag(tag);
		requestBuilder.headers(Headers.of(RequestHeaders.getHeaders()));
		requestBuilder.method("POST",jsonObject == null?null:RequestBody.create(JSON_TYPE,jsonObject.toString()));
		// The callback's key reads key_other_params from the converted JSON. It finds the pending
		// entry only when that JSON carries the same value as params; with no JSON the key ends in
		// the text null.
		httpClient.newCall(requestBuilder.build()).enqueue(new OkHttpCallback(url + (jsonObject == null ? null : jsonObject.optString("key_other_params", null)),reqCode,callback));
	}

	public static void requestWithParams(final ResponseCallback callback, String url, LinkedHashMap<String, String> params, int reqCode, String tag) {
		// The signed map feeds the GET path, so deduplication uses whatever key_other_params
		// signParams put into it.
		Map<String, String> nMap = ApiSigner.signParams(params,url);
		requestWithMap(callback, url, nMap, reqCode,tag);
	}

	@Deprecated
	public static void requestWithMap(final ResponseCallback callback, String url, Map<String, String> params, int reqCode, String tag) {
		enqueueGet(callback, url, params, reqCode, tag,0);
	}

	public static void enqueueGet(final ResponseCallback callback, String url, Map<String, String> params, int reqCode, String tag, int timeout) {
		if (registerPending(url, params, callback)) {
			return;
		}
		HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The builder URL-encodes each name and value, and key_other_params is sent as a
				// query parameter like any other entry.
				urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(urlBuilder.build());
		requestBuilder.tag(tag);
		requestBuilder.headers(Headers.of(RequestHeaders.getHeaders()));
		requestBuilder.get();
		httpClient.newCall(requestBuilder.build()).enqueue(new OkHttpCallback(url + (params == null ? null : params.get("key_other_params")), reqCode, callback));
	}

	/**
	 * After this, calls already in flight find no entry when they finish, so callers queued as
	 * duplicates never get a result.
	 */
	public static void clearPending() {
		pendingRequests.clear();
	}

	// 相同 url 与参数的请求正在进行时，只追加回调，不再重复发送
	private static synchronized boolean registerPending(String url, Map<String, String> params, ResponseCallback callback) {
		// Without params there is no key, so the request is neither deduplicated nor recorded.
		if (params == null) {
			return false;
		}
		if (!TextUtils.isEmpty(url)) {
			RequestBundle rb = RequestSender.pendingRequests.get(url + params.get("key_other_params"));
			// Example: a first call to url U with key k stores an entry under U followed by k,
			// then sends. A second call with the same U and k finds that entry, adds its callback
			// and returns true, so its caller sends nothing. The first caller's callback stays
			// with its OkHttpCallback and is not in this list.
			if (rb != null && !TextUtils.isEmpty(rb.getKeyOtherParams())
					&& TextUtils.equals(rb.getKeyOtherParams(), params.get("key_other_params"))) {
				if (KGLog.isDebug()) {
					KGLog.d("have one request " + " url:" + url);
				}
				rb.getJsonCallbacks().add(callback);
				return true;
			}
		}

		// An entry is made only for a non-null key. An empty key still stores one, but the isEmpty
		// check above keeps it from ever matching, so such requests always go out, each replacing
		// the stored entry.
		String otherParams = params.get("key_other_params");
		if (otherParams != null) {
			// CopyOnWriteArrayList lets dispatch iterate over a snapshot while registration may
			// still be appending.
			CopyOnWriteArrayList<ResponseCallback> callbackList = new CopyOnWriteArrayList<>();
			RequestBundle rb = new RequestBundle(otherParams, callbackList);
			RequestSender.pendingRequests.put(url + otherParams, rb);
		}
		return false;
	}

	/**
	 * Notifies only the duplicate callers queued for this url, which carries the request's
	 * key_other_params. Removing the entry first lets the next identical request go to the network.
	 */
	public static void dispatchSuccess(String url, JSONObject json, int reqCode) {
		final RequestBundle rb;
		// This uses the same class lock as registerPending, so once the entry is removed no late
		// duplicate can be appended to it.
		synchronized (RequestSender.class) {
			rb = pendingRequests.remove(url);
		}
		if (rb == null) {
			return;
		}
		// The callbacks run outside the lock, so a callback that starts a new identical request
		// does not block.
		for (ResponseCallback callback : rb.getJsonCallbacks()) {
			if (callback != null) {
				callback.onSuccess(json,reqCode);
			}
		}
	}

	public static void dispatchError(String url, VolleyError error, int reqCode) {
		final RequestBundle rb;
		synchronized (RequestSender.class) {
			rb = pendingRequests.remove(url);
		}
		if (rb == null) {
			return;
		}

		for (ResponseCallback callback : rb.getJsonCallbacks()) {
			if (callback != null) {
				callback.onError(error, reqCode);
			}
		}
	}

	protected static void addSignature(String url, LinkedHashMap<String, String> params, LinkedHashMap<String, String> outParams) {
		// An existing key_other_params is kept, so signing twice gives the same key; an empty url
		// gets no key.
		if (TextUtils.isEmpty(url) || outParams.containsKey("key_other_params")) {
			return;
		}

		// Starts from outParams and overlays params, whose values win for shared names. Insertion
		// order decides the JSON text and so the hash.
		Map<String, String> mapToMd5 = new LinkedHashMap<>(outParams);
		if (params != null) {
			mapToMd5.putAll(params);
		}

		// 移除固定不用拼接的
		mapToMd5.remove("dateline");
		mapToMd5.remove("token");

		// The key is the MD5 hex of the url followed by the JSON of the remaining map; formatting
		// with %s leaves it unchanged.
		outParams.put("key_other_params",
				String.format("%s", Md5Utils.md5Hex(url + GsonUtils.getGson().toJson(mapToMd5))));
	}
}
