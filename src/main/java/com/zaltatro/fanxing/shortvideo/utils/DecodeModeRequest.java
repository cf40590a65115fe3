/*
 * A protocol-client subclass that posts the device model in the background to one fixed
 * decode-mode address and hands the response to the caller's handler, which DecodeModeConfig
 * parses.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeModeRequest extends FxProtocolClient {

    public DecodeModeRequest(Context context) {
        super(context);
        // Turns off the client's base-prepending option, because requestDecodeMode passes a
        // complete URL.
        setPrependBase(false);
    }

    public void requestDecodeMode(ResponseHandler handler){
        JSONObject param = new JSONObject();
        try {
            // The only parameter sent is the device model from Build.MODEL.
            param.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "http://api.example/mfx-shortvideo/conf/video/decode-mode";
        super.requestBackground(url, param, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
