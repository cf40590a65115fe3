/*
 * Fetches the daily picks list in one request. The request is sized by the page size given at
 * construction and carries the user's id as pid when someone is logged in.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ListProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日精选
 *
 */
public class DailyVideoProtocol extends FxProtocolClient implements ListProtocol {

    /**
     * The initial value of 30 is always replaced by the constructor argument.
     */
    private int pageSize = 30;

    public DailyVideoProtocol(Context context, int pageSize) {
        super(context);
        this.pageSize = pageSize;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.DAILY_VIDEO;
    }

    @Override
    public void requestList(boolean isCache, final ResponseHandler k) {
        JSONObject json = new JSONObject();
        try {
            // Requests made while logged out carry no pid key at all.
            if (UserInfoManager.isLogin()) {
                json.put("pid", UserInfoManager.getKugouId());
            }
            json.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);

        // The negation of isCache is passed as the first argument to requestInBackground.
        super.requestInBackground(!isCache, "https://api.example/mfx-shortvideo/video/daily", json, k);
    }
}
