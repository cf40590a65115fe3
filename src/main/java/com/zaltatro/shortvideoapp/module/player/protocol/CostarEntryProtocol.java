package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the co-star entry is enabled for a user; the reply is a CostarEnable object.
 */
public class CostarEntryProtocol extends FxProtocolClient {

    public CostarEntryProtocol(Context context) {
        super(context);
    }

    public void requestCostarEntry(long userId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("kugouId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/costar/entry", json, handler);
    }
}
