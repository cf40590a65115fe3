/*
 * Sends a photo id and the comment text to the photo comment add path through
 * FxProtocolClient.requestAsync, and the handler receives the server's reply.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment on a photo; the reply is the stored comment.
 */
public class PhotoCommentPostRequest extends FxProtocolClient {

    public PhotoCommentPostRequest(Context context) {
        super(context);
    }

    public void request(long photoId, String content, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("photoId", photoId);
            // A null content makes JSONObject drop the key instead of failing, so the request then
            // goes out without a content field.
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mfx-user/photo/comment/add", params, handler);
    }
}
