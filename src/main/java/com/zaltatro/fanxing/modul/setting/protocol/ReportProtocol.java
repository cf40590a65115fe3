package com.zaltatro.fanxing.modul.setting.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a video (or a user's page) with a reason type, a text and the comma-joined ids of
 * uploaded proof photos.
 */
public class ReportProtocol extends FxProtocolClient {

    public ReportProtocol(Context context) {
        super(context);
    }

    public void report(long userId, String videoId, String content, String photoIds, int type, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("videoId", videoId);
            params.put("content", content);
            params.put("photoIds", photoIds);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mfx-shortvideo/report/video", params, handler);
    }
}
