package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a photo album; the reply is a {count, list} page. Replies are kept in the disk
 * cache, and useCache reads the page from there instead of the network.
 */
public class PhotoListProtocol extends FxProtocolClient {

    public PhotoListProtocol(Context context) {
        super(context, true, false);
    }

    /** The viewer's own album. */
    public void requestMyPhotos(int page, int pageSize, boolean useCache, ResponseHandler handler) {
        request(page, pageSize, null, useCache, handler);
    }

    /** The album of userId. */
    public void requestUserPhotos(int page, long userId, int pageSize, boolean useCache, ResponseHandler handler) {
        request(page, pageSize, userId, useCache, handler);
    }

    private void request(int page, int pageSize, Long userId, boolean useCache, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("pageSize", pageSize);
            if (userId != null) {
                params.put("userId", userId.longValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestInBackground(useCache, "/mfx-user/photo/list", params, handler);
    }
}
