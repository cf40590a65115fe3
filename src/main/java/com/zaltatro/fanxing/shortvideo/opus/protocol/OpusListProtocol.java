/*
 * Asks for one page of works: the mode, user id, page, page size and current token go into one
 * JSON body, which is posted through the inherited request to a full address with the reply going
 * to the handler.
 */
package com.zaltatro.fanxing.shortvideo.opus.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a user's works. listMode 0 is the signed-in user's own list (drafts in review
 * included), 1 someone else's.
 */
public class OpusListProtocol extends FxProtocolClient {

    public OpusListProtocol(Context context) {
        super(context);
    }

    public void requestOpusList(int listMode, long kugouId, int page, int pageSize, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", listMode);
            json.put("kugouId", kugouId);
            json.put("page", page);
            json.put("pageSize", pageSize);
            json.put("token", UserInfoManager.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.request("https://api.example/mfx-shortvideo/video/user/list", json, handler);
    }
}
