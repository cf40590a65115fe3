/*
 * Posts the device model, app version and platform to fetch the record-entry settings that
 * RecordEntryConfig reads, and passes the reply to the caller's handler; getConfigKey supplies the
 * RECORD_ENTRY protocol key.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.request;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.core.protocol.AppInfo;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordEntryRequest extends FxProtocolClient {

    public RecordEntryRequest(Context context) {
        super(context);
    }

    public void sendRequest(ResponseHandler responseHandler) {
        // The object is created inside the try, so once the constructor succeeds, a later put
        // failure still sends the fields added before it.
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Unlike putOpt in the beauty entry request, put with a null value removes the key
            // instead of skipping it.
            params.put("model", Build.MODEL);
            params.put("version", AppInfo.getVersion());
            params.put("platform", AppInfo.getPlatform());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestInBackground(false, "http://api.example/mfx-shortvideo/video/record-entry", params, responseHandler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.RECORD_ENTRY;
    }
}
