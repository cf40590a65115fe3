package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one comment of a video; the handler gets the comment service's reply.
 */
public class DeleteCommentProtocol extends FxProtocolClient {

    public DeleteCommentProtocol(Context context) {
        super(context);
    }

    public void deleteComment(String childrenId, String commentId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("childrenid", childrenId);
            json.put("tid", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/comment/delete", json, handler);
    }
}
