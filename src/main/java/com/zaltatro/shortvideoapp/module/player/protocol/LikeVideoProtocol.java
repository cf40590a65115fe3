package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes or unlikes a video for the logged-in user.
 */
public class LikeVideoProtocol extends FxProtocolClient {

    public LikeVideoProtocol(Context context) {
        super(context);
    }

    public void requestLike(String videoId, boolean like, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", videoId);
            json.put("type", like ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/video/like", json, handler);
    }
}
