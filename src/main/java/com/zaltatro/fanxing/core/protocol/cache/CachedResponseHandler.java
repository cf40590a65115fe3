package com.zaltatro.fanxing.core.protocol.cache;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseResponseHandler;
import com.zaltatro.fanxing.core.protocol.CacheModel;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

public class CachedResponseHandler extends BaseResponseHandler {
	private String cacheKey;
	private boolean cacheEnabled;

	public CachedResponseHandler(FxProtocolClient.ResponseHandler handler, String cacheKey, boolean cacheEnabled) {
		super(handler);
		this.cacheKey = cacheKey;
		this.cacheEnabled = cacheEnabled;
	}

	private boolean shouldSaveCache() {
		return cacheEnabled && !isSuccess() && !isCancelled();
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		if (shouldSaveCache()) {
			writeCache(content);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any cached copy is delivered at start, before the network result arrives.
		tryLoadCache();
	}

	@Override
	public void onFailure(Integer statusCode, String reason) {
		super.onFailure(statusCode, reason);
		// After a network failure the cache is tried again, so callers can get cached content
		// instead of only the error.
		tryLoadCache();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Resets the flag set by tryLoadCache so it does not carry over to the next request.
		setCancelled(false);
	}

	private boolean tryLoadCache() {
		String content = readCache();
		// The handler is marked cancelled exactly when cached content was found and delivered.
		setCancelled(content != null);
		if (content != null) {
			notifySuccess(content);
			return true;
		}

		return false;
	}

	protected String readCache() {
		// An empty or null key turns reading off.
		if (TextUtils.isEmpty(cacheKey)) return null;

		CacheModel.Entry entry = FxProtocolClient.getCache(cacheKey);
		return entry != null ? entry.content : null;
	}

	protected void writeCache(final String content) {
		if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(content)) {
			// Writes are posted to the main thread; an empty key or empty content writes nothing.
			postToMain(new Runnable() {
				@Override
				public void run() {
					FxProtocolClient.putCache(cacheKey, content);
				}
			});
		}
	}
}
