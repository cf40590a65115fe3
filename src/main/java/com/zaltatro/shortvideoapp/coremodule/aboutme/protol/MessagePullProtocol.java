/*
 * Pulls messages for the pid the caller supplies, which is the only request parameter. The request
 * goes through requestAsync under MSG_PULL, and the response reaches the caller's handler
 * unchanged.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePullProtocol extends FxProtocolClient {
    public MessagePullProtocol(Context context) {
        super(context);
    }

    public void requestPullMessages(long pid, final ResponseHandler listHandler) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);

        super.requestAsync("http://api.example/mfx-shortvideo/msg/pull", requestJson, listHandler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.MSG_PULL;
    }
}
