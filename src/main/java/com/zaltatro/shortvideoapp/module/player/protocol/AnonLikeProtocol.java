package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes a video for a user who is not logged in.
 */
public class AnonLikeProtocol extends FxProtocolClient {

    public AnonLikeProtocol(Context context) {
        super(context);
    }

    public void requestAnonLike(String videoId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/video/anon-like", json, handler);
    }
}
