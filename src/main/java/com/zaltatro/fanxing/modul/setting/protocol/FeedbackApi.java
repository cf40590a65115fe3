/*
 * Builds a JSON body from the arguments and hands it, with an endpoint path, to
 * FxProtocolClient.requestAsync, which reports back through the given handler. The two requests
 * differ only in path and in which fields they carry.
 */
package com.zaltatro.fanxing.modul.setting.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applications sent from the feedback form: an originality claim for a video, and an
 * application for upload rights.
 */
public class FeedbackApi extends FxProtocolClient {

    public FeedbackApi(Context context) {
        super(context);
    }

    /**
     * Claims that videoId copies originVideoId. photoUrls is the comma-joined list of uploaded
     * proof images.
     */
    public void requestOriginApply(long kugouId, int type, String content, String contactWay, String photoUrls,
                                   String videoId, String originVideoId, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        // A null string drops its key, since JSONObject.put removes the mapping for a null value;
        // a JSONException is only printed, and the request still goes out with the fields put so
        // far.
        try {
            params.put("kugouId", kugouId);
            params.put("type", type);
            params.put("content", content);
            params.put("contactWay", contactWay);
            params.put("photoUrls", photoUrls);
            params.put("videoId", videoId);
            params.put("originVideoId", originVideoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mfx-shortvideo/feedback/originApply", params, handler);
    }

    /**
     * Asks for upload rights; unlike the originality claim it sends no type and no video ids.
     */
    public void requestUploadApply(long kugouId, String content, String contactWay, String photoUrls, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
            params.put("content", content);
            params.put("contactWay", contactWay);
            params.put("photoUrls", photoUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mfx-shortvideo/feedback/uploadApply", params, handler);
    }
}
