/*
 * Requests one page of costar messages, sending page as a number and size as a string. The request
 * goes through dispatchAsync with false as its first argument, keyed by MSG_COSTAR_LIST.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class CostarListProtocol  extends FxProtocolClient {
    public CostarListProtocol(Context context) {
        super(context);
    }

    public void requestCostarList(int page, int size, final ResponseHandler handler) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("page", page);
            // Appending an empty string makes size a JSON string, for example "20" rather than 20.
            requestJson.put("size", size + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // setPrependBase is set after the parameters are built but before the dispatch.
        setPrependBase(false);

        super.dispatchAsync(false, "http://api.example/mfx-shortvideo/msg/costar/list", requestJson, handler);


    }
    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.MSG_COSTAR_LIST;
    }
}
