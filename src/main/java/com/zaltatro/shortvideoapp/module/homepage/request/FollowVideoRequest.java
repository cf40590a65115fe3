/*
 * Sends one page request for works of followed users, with only page and size in the body and no
 * user id.
 */
package com.zaltatro.shortvideoapp.module.homepage.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频-关注页：关注的人发布的作品，按页
 */
public class FollowVideoRequest extends FxProtocolClient {

    public FollowVideoRequest(Context context) {
        super(context);
    }

    /** useFlag is handed to dispatchAsync as is. */
    public void request(boolean useFlag, int page, int size, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        // Unlike the protocol classes, the flag goes to dispatchAsync without being negated.
        super.dispatchAsync(useFlag, "https://api.example/mfx-shortvideo/video/follow/list", json, handler);
    }
}
