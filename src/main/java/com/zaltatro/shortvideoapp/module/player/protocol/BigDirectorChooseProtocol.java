package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commits the option a user picked for an activity question; the reply is an SVActChooseResult.
 */
public class BigDirectorChooseProtocol extends FxProtocolClient {

    public BigDirectorChooseProtocol(Context context) {
        super(context);
    }

    public void chooseOption(String questionId, String option, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("questionId", questionId);
            json.put("option", option);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/activity/choose", json, handler);
    }
}
