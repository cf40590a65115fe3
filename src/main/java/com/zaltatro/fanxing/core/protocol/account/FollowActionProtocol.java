/*
 * Sends a follow or unfollow request for one user: requestFollowAction packs the user id and the
 * follow flag into a JSON body and passes it to the inherited asynchronous request under the
 * FOLLOW_ACTION config key, with base prepending turned off.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注操作接口
 */
public class FollowActionProtocol extends FxProtocolClient{
	
	public FollowActionProtocol(Context context) {
		super(context);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ProtocolKeys.FOLLOW_ACTION;
	}
	
	/**
	 * 进行关注的操作
	 * @param userId
	 * @param isFollow
	 * @param handler
	 */
	public void requestFollowAction(long userId,int isFollow,ResponseHandler handler){
		// isFollow is sent exactly as given, with no range check here.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("isFollow", isFollow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setPrependBase(false);
		super.requestAsync("", json, handler);
	}
}
