package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the current user liked a video; the handler gets the text true or false.
 */
public class IsLikeProtocol extends FxProtocolClient {

    public IsLikeProtocol(Context context) {
        super(context);
    }

    public void requestIsLiked(String videoId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/video/is-like", json, handler);
    }
}
