/*
 * Requests the startup configuration list at the relative path /cdn/start/config through the
 * inherited request method, with no body.
 */
package com.zaltatro.fanxing.core.protocol.config2;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

/**
 * 启动配置列表协议
 */
public class StartConfigProtocol extends FxProtocolClient {

	public StartConfigProtocol(final Context context) {
		super(context);
	}

	/**
	 * 请求配置列表
	 */
	public void requestStartConfig(final ResponseHandler handler) {
		super.request("/cdn/start/config", null, handler);
	}

}
