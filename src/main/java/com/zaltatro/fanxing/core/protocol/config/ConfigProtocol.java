/*
 * Fetches the configuration document in the background, with no parameters, from a URL looked up
 * in the protocol manager under the config key.
 */
package com.zaltatro.fanxing.core.protocol.config;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.core.protocol.ProtocolManager;

public class ConfigProtocol extends FxProtocolClient {
	private int type;

	public ConfigProtocol(Context context, int type) {
		super(context, true, false);
		this.type = type;
	}

	public void fetchConfig(boolean silent, ResponseHandler handler) {
		// The looked-up URL is used as given, without the base prefix.
		setPrependBase(false);
		super.requestInBackground(silent, ProtocolManager.getInstance().getUrl(ProtocolKeys.CONFIG), null, handler);
	}
}
