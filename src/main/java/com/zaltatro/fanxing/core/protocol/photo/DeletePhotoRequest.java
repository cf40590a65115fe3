/*
 * Sends the id of the photo to delete to the photo delete path through
 * FxProtocolClient.requestAsync, whose handler receives the server's reply.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one photo of the user's own album.
 */
public class DeletePhotoRequest extends FxProtocolClient {

    public DeletePhotoRequest(Context context) {
        super(context);
    }

    public void request(long photoId, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // A long with a non-null key can always be put into a JSONObject, so this put does not
            // throw.
            params.put("photoId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mfx-user/photo/delete", params, handler);
    }
}
