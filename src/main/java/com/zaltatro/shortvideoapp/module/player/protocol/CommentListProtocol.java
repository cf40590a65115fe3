package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one comment of a video (with its detail), e.g. the comment a reply link points at.
 */
public class CommentListProtocol extends FxProtocolClient {

    public CommentListProtocol(Context context) {
        super(context);
    }

    public void requestCommentList(String childrenId, String commentId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("childrenid", childrenId);
            json.put("tid", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/comment/detail", json, handler);
    }

    /**
     * Parses the reply into T, like TypedObjectHandler, and hands it to onDataReceived.
     */
    public static abstract class CommentListCallback<T extends ImageMarker> extends TypedObjectHandler<T> {

        public abstract void onDataReceived(T result);

        @Override
        public final void onSuccess(T t) {
            onDataReceived(t);
        }
    }
}
