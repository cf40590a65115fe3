/*
 * Sends one background request for the follow catalog of a given user, sending the signed-in
 * user's id with it, and delivers the answer to the handler as letter groups.
 */
package com.zaltatro.shortvideoapp.module.atuser.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests all users that a user follows in one piece, grouped by letter.
 */
public class UserCatalogProtocol extends FxProtocolClient {

    public UserCatalogProtocol(Context context) {
        super(context);
    }

    public void requestCatalog(long kugouId, CountListHandler<UserCatalogGroupEntity> handler) {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("kugouId", kugouId);
            // pid comes from the current sign-in state at call time, not from the caller.
            jRequest.put("pid", UserInfoManager.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address below is absolute, so no base address is put in front of it.
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/user/status-follows-catalog", jRequest, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.USER_STATUS_FOLLOWS;
    }
}
