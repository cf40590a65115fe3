/*
 * Sends a request marking messages of one type as read for a user. markMessageRead posts pid and
 * msg_type as JSON to a full message-read URL without waiting, and getConfigKey supplies the
 * MSG_READ_KEY config key to the FxProtocolClient base.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReadProtocol extends FxProtocolClient {

	public MessageReadProtocol(Context context) {
		super(context);
	}

	/**
	 * 请求阅读消息
	 */
	public void markMessageRead(long userPid, int msgType, ResponseHandler handler) {
		JSONObject json = new JSONObject();
		try {
			json.put("pid", userPid);
			json.put("msg_type", msgType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set to false on every call, just before the full URL is handed to requestAsync.
		setPrependBase(false);
		super.requestAsync("https://api.shortvideo.example/mfx-shortvideo/msg/read", json, handler);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ProtocolKeys.MSG_READ_KEY;
	}
}
