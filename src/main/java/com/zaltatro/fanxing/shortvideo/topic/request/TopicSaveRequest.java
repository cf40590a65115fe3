/*
 * Sends a topic's title and mark, plus its id only when tid is non-empty, through the inherited
 * dispatchAsync call. getConfigKey returns null.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONObject;

public class TopicSaveRequest extends FxProtocolClient {
    public TopicSaveRequest(Context context) {
        super(context);
    }

    public void saveTopic(String tid, String title, String mark, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // TextUtils.isEmpty treats both null and "" as empty, so either one leaves the id key
            // out entirely.
            if (!TextUtils.isEmpty(tid)) {
                params.putOpt("id", tid);
            }
            // putOpt drops null values, so a null title or mark leaves that key out.
            params.putOpt("title", title);
            params.putOpt("mark", mark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setPrependBase(false);
        super.dispatchAsync(false, "http://api.example/mfx-shortvideo/topic/save", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
