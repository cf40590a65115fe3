/*
 * Fetches the key-value app configuration list from one absolute URL with no request body, through
 * the inherited background request with base prepending turned off.
 */
package com.zaltatro.fanxing.core.protocol.config2;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

/**
 * kv的配置列表协议
 */
public class KvConfigProtocol extends FxProtocolClient {

	public KvConfigProtocol(final Context context) {
		super(context);
	}

	/**
	 * 请求kv配置列表
	 */
	public void requestKvConfig(final ResponseHandler handler) {
		setPrependBase(false);
		super.requestInBackground(false,
				"http://shortvideo-api.example/mfx-shortvideo/conf/kv/app", null,
				handler);
	}

}
