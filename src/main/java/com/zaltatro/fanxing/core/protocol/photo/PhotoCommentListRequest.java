package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the comments on a photo; the reply is a {count, list} page. The owner of the album
 * also sees the comments that are hidden from others.
 */
public class PhotoCommentListRequest extends FxProtocolClient {

    public PhotoCommentListRequest(Context context) {
        super(context);
    }

    public void request(long photoId, int page, int pageSize, boolean isOwner, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("photoId", photoId);
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("isOwner", isOwner ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mfx-user/photo/comment/list", params, handler);
    }
}
