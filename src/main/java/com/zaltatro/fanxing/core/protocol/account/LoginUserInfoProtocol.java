/*
 * Asks the server for the login user info of one user id by sending {"userId": id} through
 * FxProtocolClient.requestAsync under the LOGIN_USER_INFO config key; the caller's ResponseHandler
 * gets the reply.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserInfoProtocol extends FxProtocolClient
{
  @Override
  protected FxConfigKey getConfigKey()
  {
    return ProtocolKeys.LOGIN_USER_INFO;
  }

  public LoginUserInfoProtocol(Context context)
  {
    super(context);
  }

  public void requestLoginUserInfo(long dstUserId, FxProtocolClient.ResponseHandler svrHandler)
  {
    JSONObject jsonParam = new JSONObject();
    try {
      // putOpt with a boxed Long does not throw in practice; the catch only satisfies the checked
      // exception.
      jsonParam.putOpt("userId", Long.valueOf(dstUserId));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    super.requestAsync("/mfx-user/user/getLoginUserInfo", jsonParam, svrHandler);
  }
}
