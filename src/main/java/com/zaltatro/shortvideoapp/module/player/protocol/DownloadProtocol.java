package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the watermarked download link of a video; the handler gets the link text.
 */
public class DownloadProtocol extends FxProtocolClient {

    public DownloadProtocol(Context context) {
        super(context);
    }

    public void loadCache(String opusId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", opusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full URL is passed below, so the base prefix is turned off.
        setPrependBase(false);
        super.requestAsync("http://api.example/mfx-shortvideo/video/mark-link", json, handler);
    }
}
