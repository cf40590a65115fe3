/*
 * Requests one page of users to recommend for following. The body carries page and size, and also
 * kugouId for a logged-in user.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐关注的用户列表。
 */
public class UserRecommendProtocol extends FxProtocolClient {

    public UserRecommendProtocol(Context context) {
        super(context);
    }

    /**
     * Takes pageSize before page, the reverse of loadPage and fetch in the other protocols, so
     * callers must mind the order.
     */
    public void requestRecommendList(int pageSize, int page, boolean isCache, final ResponseHandler k) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("size", pageSize);
            // A logged-out request carries no kugouId key at all, rather than an empty one.
            if (UserInfoManager.isLogin()) {
                json.put("kugouId", UserInfoManager.getKugouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestInBackground(!isCache, "https://api.example/mfx-shortvideo/user/recommend", json, k);
    }
}
