/*
 * Requests one page of the topic list, sending page and size as JSON through the inherited
 * requestBackground call.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

public class TopicListRequest extends FxProtocolClient {

    public TopicListRequest(Context context) {
        super(context);
    }

    public void fetchList(int page, int size, ResponseHandler handler) {
        // Called before requestBackground, which is given an absolute URL; this class defines no
        // getConfigKey override.
        setPrependBase(false);
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestBackground("http://api.example/mfx-shortvideo/topic/list/page", params, handler);
    }
}
