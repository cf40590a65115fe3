/*
 * Sends a delete for one video: the id and the current token go into a JSON body that is posted
 * through the inherited request to a full address.
 */
package com.zaltatro.fanxing.shortvideo.opus.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes to one of the signed-in user's works.
 */
public class OpusProtocol extends FxProtocolClient {

    public OpusProtocol(Context context) {
        super(context);
    }

    /** Deletes the video with this id. */
    public void requestDelete(String videoId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("videoId", videoId);
            json.put("token", UserInfoManager.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.request("https://api.example/mfx-shortvideo/video/delete", json, handler);
    }
}
