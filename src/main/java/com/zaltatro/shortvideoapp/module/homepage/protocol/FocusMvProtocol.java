/*
 * Sends one page request for the list of videos posted by followed users, on behalf of the current
 * user. loadPage is the PagedProtocol entry point and only reorders its arguments into
 * requestFocusList, which builds the body and sends it in the background.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注的人发布的视频列表。
 */
public class FocusMvProtocol extends FxProtocolClient implements PagedProtocol {

    public FocusMvProtocol(Context context) {
        super(context);
    }

    @Override
    public void loadPage(boolean isCache, int page, int pageSize, ResponseHandler k) {
        requestFocusList(pageSize, page, isCache, k);
    }

    public void requestFocusList(int pageSize, int page, boolean isCache, final ResponseHandler k) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("size", pageSize);
            // kugouId is sent whether or not the user is logged in; UserRecommendProtocol adds it
            // only when logged in.
            json.put("kugouId", UserInfoManager.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        // isCache is negated before it is handed on.
        super.requestInBackground(!isCache, "https://api.example/mfx-shortvideo/video/focus/list", json, k);
    }
}
