/*
 * Sends one page request for the feed of followed users' videos, with the current user's kugouId.
 * The body matches FocusMvProtocol's; only the endpoint differs.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注页的动态列表 (videos of the users one follows).
 */
public class FollowListProtocol extends FxProtocolClient {

    public FollowListProtocol(Context context) {
        super(context);
    }

    public void load(boolean isCache, int page, int pageSize, final ResponseHandler k) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("size", pageSize);
            json.put("kugouId", UserInfoManager.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        // As in the other protocols here, isCache is negated before it is handed to
        // requestInBackground.
        super.requestInBackground(!isCache, "https://api.example/mfx-shortvideo/video/focus/feed", json, k);
    }
}
