package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an uploaded picture to the user's own album: its md5, its url and its size in bytes.
 */
public class PhotoUploadProtocol extends FxProtocolClient {

    public PhotoUploadProtocol(Context context) {
        super(context);
    }

    public void addPhoto(String md5, String url, int fileSize, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("md5", md5);
            params.put("url", url);
            params.put("fileSize", fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mfx-user/photo/add", params, handler);
    }
}
