package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to a comment of a video; the handler gets the comment service's reply (err_code, message).
 */
public class ReplyCommentProtocol extends FxProtocolClient {

    public ReplyCommentProtocol(Context context) {
        super(context);
    }

    public void replyComment(String childrenId, String content, String pid, String commentId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("childrenid", childrenId);
            json.put("content", content);
            json.put("pid", pid);
            json.put("tid", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/comment/reply", json, handler);
    }
}
