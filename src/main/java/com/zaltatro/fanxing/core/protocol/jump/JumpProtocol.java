/*
 * Fetches external jump entries: requestJumps sends a JSON body naming a fixed module to an
 * absolute URL through the inherited background request, with base prepending turned off.
 */
package com.zaltatro.fanxing.core.protocol.jump;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询外跳入口
 */
public class JumpProtocol extends FxProtocolClient {

	public JumpProtocol(Context context) {
		super(context);
	}

	/**
	 * 请求外跳配置
	 * 
	 * @param responseHandler
	 */
	public void requestJumps(ResponseHandler responseHandler) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("module", "shortvideo_duanku_lunch");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setPrependBase(false);
		super.requestBackground("http://shortvideo-api.example/mfx-shortvideo/operation/jumps", jsonObject,
				responseHandler);
	}

	/**
	 * No config key is supplied; the endpoint is the full URL given in requestJumps.
	 */
	@Override
	protected FxConfigKey getConfigKey() {
		return null;
	}

}
