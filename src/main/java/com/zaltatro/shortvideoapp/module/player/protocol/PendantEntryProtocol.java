package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the pendant (activity entry) shown on one video's player page.
 */
public class PendantEntryProtocol extends FxProtocolClient {

    public PendantEntryProtocol(Context context) {
        super(context);
    }

    public void request(String opusId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", opusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/video/pendant", json, handler);
    }
}
