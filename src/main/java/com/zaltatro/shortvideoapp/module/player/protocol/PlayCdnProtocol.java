package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the play info (an OpusInfo object) of one video.
 */
public class PlayCdnProtocol extends FxProtocolClient {

    public PlayCdnProtocol(Context context) {
        super(context);
    }

    public void loadCache(String videoId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/video/play-info", json, handler);
    }
}
