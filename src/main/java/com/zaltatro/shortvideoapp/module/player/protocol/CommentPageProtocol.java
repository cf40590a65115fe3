package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the comments of a video.
 */
public class CommentPageProtocol extends FxProtocolClient {

    public CommentPageProtocol(Context context) {
        super(context);
    }

    public void fetchComments(String childrenId, int page, int pageSize, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("childrenid", childrenId);
            json.put("page", page);
            json.put("pagesize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/comment/list", json, handler);
    }

    /**
     * Parses the page into T, like TypedObjectHandler, and hands it to onPageLoaded. No network is
     * reported through onFail with 100000, as in ResultHandler.
     */
    public static abstract class JsonResponseHandler<T extends ImageMarker> extends TypedObjectHandler<T> {

        public abstract void onPageLoaded(T response);

        @Override
        public final void onSuccess(T t) {
            onPageLoaded(t);
        }

        @Override
        public void onNetworkError() {
            onFail(100000, "");
        }
    }
}
