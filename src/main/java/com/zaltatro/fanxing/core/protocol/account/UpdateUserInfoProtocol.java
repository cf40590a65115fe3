/*
 * Sends a partial profile update of nickname, logo, sex and location through
 * FxProtocolClient.requestAsync under the UPDATE_USER_INFO config key.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoProtocol extends FxProtocolClient
{
  public UpdateUserInfoProtocol(Context context) {
    super(context);
  }

  /**
   * Each argument is optional. Empty strings, as judged by StringValidate.isEmpty, and a null sex
   * are left out of the JSON, so only supplied fields are sent. With every argument omitted, an
   * empty object is still posted.
   */
  public void updateUserInfo(String nickName, String userLogo, Integer sex, String location, FxProtocolClient.ResponseHandler svrHandler)
  {
    JSONObject jsonParam = new JSONObject();
    try {
      if (!StringValidate.isEmpty(nickName)) {
        jsonParam.put("nickName", nickName);
      }
      if (!StringValidate.isEmpty(userLogo)) {
        jsonParam.put("userLogo", userLogo);
      }
      if (sex != null) {
        // Sex outside 0 to 2 is dropped silently; for example, 3 or -1 sends no sex field.
        if ((sex.intValue() >= 0) && (sex.intValue() <= 2)) {
          jsonParam.put("sex", sex);
        }
      }
      if (!StringValidate.isEmpty(location)) {
        jsonParam.put("location", location);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    requestAsync("", jsonParam, svrHandler);
  }

  @Override
  protected FxConfigKey getConfigKey()
  {
    return ProtocolKeys.UPDATE_USER_INFO;
  }
}
