/*
 * Asks whether one user is followed: requestFollowInfo sends the user id as a JSON body through
 * the inherited asynchronous request under the FOLLOW_INFO config key, to a handler typed to
 * FollowEntity, with base prepending turned off.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.modul.focus.entity.FollowEntity;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断该用户是否被关注
 */
public class FollowStateProtocol extends FxProtocolClient {

	public FollowStateProtocol(Context context) {
		super(context);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ProtocolKeys.FOLLOW_INFO;
	}

	/**
	 * 是否被关注
	 * @param userId
	 * @param handler
	 */
	public void requestFollowInfo(long userId,TypedObjectHandler<FollowEntity> handler){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setPrependBase(false);
		super.requestAsync("", json, handler);
	}

}
