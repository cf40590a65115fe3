/*
 * Updates the user's signature text by posting {"userSign": sign} to a full URL through
 * FxProtocolClient.request under the USER_SIGN_UPDATE config key.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignProtocol extends FxProtocolClient
{
  @Override
  protected FxConfigKey getConfigKey()
  {
    return ProtocolKeys.USER_SIGN_UPDATE;
  }

  public UserSignProtocol(Context context) {
    super(context);
  }

  public void loadCache(String sign, FxProtocolClient.ResponseHandler svrHandler) {
    JSONObject jsonParam = new JSONObject();
    try {
      // putOpt skips a null sign, so a null argument sends an empty object.
      jsonParam.putOpt("userSign", sign);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Turned off before request, which here gets an absolute URL rather than a path.
    setPrependBase(false);
    super.request("http://acshow.example/mfx-shortvideo//user/sign/update", jsonParam, svrHandler);
  }
}
