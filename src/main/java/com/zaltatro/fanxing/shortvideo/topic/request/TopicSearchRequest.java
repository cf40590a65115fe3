/*
 * Searches topics by keyword, optionally narrowed to an audio id, through the inherited
 * dispatchAsync call with TOPIC_SEARCH as its config key.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

public class TopicSearchRequest extends FxProtocolClient {

    public TopicSearchRequest(Context context) {
        super(context);
    }


    public void searchTopics(String kw, int audioId, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("kw", kw);
            // Only positive ids are sent, so 0 or a negative value leaves audioId out. putOpt
            // drops kw if it is null.
            if (audioId > 0)
                params.putOpt("audioId", audioId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other requests here, it passes a null URL and makes no setPrependBase call.
        super.dispatchAsync(false, null, params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.TOPIC_SEARCH;
    }
}
