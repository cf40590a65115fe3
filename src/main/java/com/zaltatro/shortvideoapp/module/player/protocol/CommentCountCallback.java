package com.zaltatro.shortvideoapp.module.player.protocol;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONObject;

/**
 * Reads the comment count of one video from the CommentCountProtocol reply, an object that maps
 * each video id to its count. An id missing from the reply counts as 0; a reply that does not
 * parse ends in onFail with 200001.
 */
public abstract class CommentCountCallback extends FxProtocolClient.ResponseHandler {

    private final String childrenId;

    public CommentCountCallback(String childrenId) {
        this.childrenId = childrenId;
    }

    public abstract void onCountReceived(int count);

    @Override
    public void onSuccess(String response) {
        int count;
        try {
            count = new JSONObject(response).optInt(childrenId);
        } catch (Exception e) {
            onFail(200001, e.getMessage());
            return;
        }
        onCountReceived(count);
    }
}
