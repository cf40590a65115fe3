package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how long a video was played and how many times it was played through.
 */
public class ViewReportProtocol extends FxProtocolClient {

    public ViewReportProtocol(Context context) {
        super(context);
    }

    public void reportView(String videoId, int playedTime, int playedCount, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", videoId);
            json.put("playedtime", playedTime);
            json.put("playedcount", playedCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/video/view-report", json, handler);
    }
}
