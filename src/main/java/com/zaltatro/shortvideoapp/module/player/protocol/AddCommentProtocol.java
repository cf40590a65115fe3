package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new comment on a video; the handler gets the comment service's reply (err_code, message).
 */
public class AddCommentProtocol extends FxProtocolClient {

    public AddCommentProtocol(Context context) {
        super(context);
    }

    public void addComment(String childrenId, String content, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("childrenid", childrenId);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/comment/add", json, handler);
    }
}
