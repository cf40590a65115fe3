/*
 * Packs the feedback fields into a JSON body and posts it asynchronously to the feedback submit
 * path, with the result going to the handler.
 */
package com.zaltatro.fanxing.modul.setting.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a user's feedback (text, contact and the comma-joined urls of uploaded photos).
 */
public class FeedbackSubmitApi extends FxProtocolClient {

    public FeedbackSubmitApi(Context context) {
        super(context);
    }

    public void requestFeedback(long kugouId, String content, String contactWay, String photoUrls, int type,
                                ResponseHandler handler) {
        JSONObject params = new JSONObject();
        // A null string argument drops its key from the body; a JSONException is printed and the
        // request is still sent.
        try {
            params.put("kugouId", kugouId);
            params.put("content", content);
            params.put("contactWay", contactWay);
            params.put("photoUrls", photoUrls);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mfx-shortvideo/feedback/submit", params, handler);
    }
}
