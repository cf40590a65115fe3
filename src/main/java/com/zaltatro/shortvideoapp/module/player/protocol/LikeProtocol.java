package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes a comment of a video; the handler gets the comment service's reply.
 */
public class LikeProtocol extends FxProtocolClient {

    public LikeProtocol(Context context) {
        super(context);
    }

    public void handleLike(String commentId, String childrenId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", commentId);
            json.put("childrenid", childrenId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/comment/like", json, handler);
    }
}
