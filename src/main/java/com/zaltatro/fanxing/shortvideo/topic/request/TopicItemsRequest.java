/*
 * Fetches topic items, optionally filtered by an audio id. It uses the inherited
 * requestInBackground call with a relative path and the TOPIC_ITEMS config key.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

public class TopicItemsRequest extends FxProtocolClient {

    public TopicItemsRequest(Context context) {
        super(context);
    }

    public void fetchItems(boolean required, int audioId, ResponseHandler handler) {
        // params stays null when audioId is zero or negative, so for example audioId 0 passes null
        // params rather than an empty JSON object.
        JSONObject params = null;
        if (audioId > 0) {
            params = new JSONObject();
            try {
                params.putOpt("audioId", audioId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The first argument is the inverse of required: required true passes false.
        super.requestInBackground(!required, "/topic/items", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.TOPIC_ITEMS;
    }
}
