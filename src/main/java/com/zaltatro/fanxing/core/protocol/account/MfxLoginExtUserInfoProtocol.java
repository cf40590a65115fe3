/*
 * Requests the extended login user info for one user id by posting {"userId": id} to the
 * getMfxLoginExtUserInfo path via FxProtocolClient.requestAsync under the MFX_LOGIN_EXT_USER_INFO
 * config key; the caller's ResponseHandler gets the reply.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MfxLoginExtUserInfoProtocol extends FxProtocolClient
{
  @Override
  protected FxConfigKey getConfigKey()
  {
    return ProtocolKeys.MFX_LOGIN_EXT_USER_INFO;
  }

  public MfxLoginExtUserInfoProtocol(Context context)
  {
    super(context);
  }

  public void requestMfxLoginExtUserInfo(long dstUserId, FxProtocolClient.ResponseHandler svrHandler)
  {
    JSONObject jsonParam = new JSONObject();
    try {
      // Even if putOpt threw, the request would still be sent, just without userId.
      jsonParam.putOpt("userId", Long.valueOf(dstUserId));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    super.requestAsync("/mfx-user/user/getMfxLoginExtUserInfo", jsonParam, svrHandler);
  }
}
