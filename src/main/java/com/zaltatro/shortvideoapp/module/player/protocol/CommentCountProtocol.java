package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the comment count of a video; see CommentCountCallback for the reply.
 */
public class CommentCountProtocol extends FxProtocolClient {

    public CommentCountProtocol(Context context) {
        super(context);
    }

    public void loadCache(String childrenId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("childrenid", childrenId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/comment/count", json, handler);
    }
}
