/*
 * Sends an asynchronous protocol request that posts a video id as JSON to a fixed costar endpoint
 * and passes the response to the caller's handler.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class CoStarRequest extends FxProtocolClient {

    public CoStarRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.shortVideoGetCostar;
    }

    /**
     * Despite its name, the body issues a new network request through requestAsync on every call.
     */
    public void loadCache(String videoId, FxProtocolClient.ResponseHandler handler) {
        JSONObject jsonObject = new JSONObject();
        // If put throws, the stack trace is printed and the request is still sent, without the
        // video_id field.
        try {
            jsonObject.put("video_id", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/video/get-costar", jsonObject, handler);
    }
}
