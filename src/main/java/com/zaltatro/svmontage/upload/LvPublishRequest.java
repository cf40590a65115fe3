/*
 * Sends a finished lv video body to the publish endpoint and returns the request handler;
 * UploadManager reads its success flag and code as soon as this returns.
 */
package com.zaltatro.svmontage.upload;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LvPublishRequest extends FxProtocolClient {
    public LvPublishRequest(Context context) {
        super(context);
    }

    public ResultHandler publishBody(SMLvVideoBody body) {
        ResultHandler handler = new ResultHandler();
        JSONObject param = new JSONObject();
        // JsonUtils turns the whole body, including its item list, into one string that goes out
        // as a string value.
        String bodyJson = JsonUtils.toJson(body);
        try {
            // putOpt does nothing if bodyJson is null, so the request would then go out with no
            // video_body key; an exception is only logged and the request is still sent.
            param.putOpt("video_body", bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestCached(false, "http://api.example/mfx-shortvideo/lv/publish", param, handler);
        return handler;
    }

}
