/*
 * Asks the server whether the user identified by pid may create a topic. It sends pid as JSON
 * through the inherited requestInBackground call, and the answer goes to the caller's handler.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONObject;

public class TopicCreateCheckRequest extends FxProtocolClient {

    public TopicCreateCheckRequest(Context context) {
        super(context);
    }

    public void checkCreateAllowed(long pid, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("pid", pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Turned off before the request, which is given an absolute URL; getConfigKey returns null
        // for this class.
        setPrependBase(false);
        super.requestInBackground(false, "http://api.example/mfx-shortvideo/topic/is-allow-create", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
