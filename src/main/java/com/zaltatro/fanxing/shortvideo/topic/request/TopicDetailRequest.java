/*
 * Fetches a topic's detail by id and adds the current user's id when someone is logged in. The
 * request goes through the inherited requestBackground call, and getConfigKey supplies
 * TOPIC_DETAIL.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

public class TopicDetailRequest extends FxProtocolClient {

    public TopicDetailRequest(Context context) {
        super(context);
    }

    public void loadCache(String tid, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // putOpt skips a null value, so a null tid sends no id key at all.
            params.putOpt("id", tid);
            if (UserInfoManager.isLogin()) {
                // Built as a string by concatenation, so a numeric id is sent as text; for
                // example, 123 becomes "123".
                params.putOpt("kugouId", "" + UserInfoManager.getKugouId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/topic/detail", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.TOPIC_DETAIL;
    }
}
