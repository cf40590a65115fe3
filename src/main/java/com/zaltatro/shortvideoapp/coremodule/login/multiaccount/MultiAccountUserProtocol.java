/*
 * Requests profile data for a comma-separated id list in the background. The list is sent as the
 * kugouIds field of a JSON body, and the class names its config key through getConfigKey. The
 * handler passed to loadCache receives the response; the dialog passes a list handler of profile
 * entities.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiAccountUserProtocol extends FxProtocolClient {

    public MultiAccountUserProtocol(Context context) {
        super(context);
        setPrependBase(false);
    }

    public void loadCache(String userIdList, ResponseHandler listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouIds", userIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestBackground("http://api.example/mfx-user/cdn/user/getUserForMobileNumLogin", params, listener);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.USER_FOR_MOBILE_NUM_LOGIN;
    }
}
