/*
 * Loads one page of topics for the user given by pid, sending pid, page and size through the
 * inherited dispatchAsync call. getConfigKey returns null.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONObject;

public class UserTopicsRequest extends FxProtocolClient {
    public UserTopicsRequest(Context context) {
        super(context);
    }

    public void fetchUserTopics(long pid, int page, int size, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("pid", pid);
            params.putOpt("page", page);
            params.putOpt("size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called before dispatchAsync, which is given an absolute URL.
        setPrependBase(false);
        super.dispatchAsync(false, "http://api.example/mfx-shortvideo/user/topics", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
