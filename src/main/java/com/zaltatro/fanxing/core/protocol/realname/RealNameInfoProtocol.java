/*
 * Looks up a user's real-name information by sending the id as JSON to an absolute URL, and names
 * its config key for the base client.
 */
package com.zaltatro.fanxing.core.protocol.realname;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameInfoProtocol extends FxProtocolClient {

    public RealNameInfoProtocol(Context context) {
        super(context);
    }

    public void fetchRealNameInfo(long kuGouId, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kuGouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The target is a full URL, so the base prefix must not be added to it.
        setPrependBase(false);
        super.requestAsync("https://show.api.example/mfx-shortvideo/realname/info", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.REAL_NAME_INFO;
    }
}
