/*
 * Wraps another response handler so that successful responses are written to the disk cache under
 * a key, and a failed request delivers cached content as a success instead. The cancelled flag
 * links the two paths: tryLoadCache sets it when it serves cached content, shouldSaveCache refuses
 * to write while it is set, and onComplete clears it for the next request.
 */
package com.zaltatro.fanxing.core.protocol.cache;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseResponseHandler;
import com.zaltatro.fanxing.core.protocol.DiskCache;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

public class CachedResponseHandler extends BaseResponseHandler {
	private String cacheKey;
	private boolean cacheEnabled;

	public CachedResponseHandler(FxProtocolClient.ResponseHandler handler, String cacheKey, boolean cacheEnabled) {
		super(handler);
		this.cacheKey = cacheKey;
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * Writes happen only when caching was enabled at construction, the response counted as a
	 * success, and the current result was not served from the cache.
	 */
	private boolean shouldSaveCache() {
		return cacheEnabled && isSuccess() && !isCancelled();
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		if (shouldSaveCache()) {
			writeCache(content);
		}
	}

	@Override
	public void onFail(Integer statusCode, String reason) {
		super.onFail(statusCode, reason);
		// After a failed request the cache is tried, so callers can get cached content
		// instead of only the error.
		tryLoadCache();
	}

	@Override
	public void onComplete() {
		super.onComplete();
		setCancelled(false);
	}

	private boolean tryLoadCache() {
		String content = readCache();
		setCancelled(content != null);
		if (content != null) {
			notifySuccess(content);
			return true;
		}

		return false;
	}

	protected String readCache() {
		if (TextUtils.isEmpty(cacheKey)) return null;

		DiskCache.CacheEntry entry = FxProtocolClient.getCache(cacheKey);
		return entry != null ? entry.data : null;
	}

	protected void writeCache(final String content) {
		if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(content)) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					FxProtocolClient.putCache(cacheKey, content);
				}
			});
		}
	}
}
