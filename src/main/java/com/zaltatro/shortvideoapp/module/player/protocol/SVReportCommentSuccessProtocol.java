package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a comment or reply that was posted on a video (type 0 for a reply to targetId, 1 for a comment).
 */
public class SVReportCommentSuccessProtocol extends FxProtocolClient {

    public SVReportCommentSuccessProtocol(Context context) {
        super(context);
    }

    public void reportComment(String opusId, String comment, int type, long targetId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", opusId);
            json.put("content", comment);
            json.put("type", type);
            json.put("targetId", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/comment/report", json, handler);
    }
}
