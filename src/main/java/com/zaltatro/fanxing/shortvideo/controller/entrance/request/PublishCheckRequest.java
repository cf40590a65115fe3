/*
 * Fetches the settings that PublishCheckConfig reads, sends no request body, and passes the reply
 * to the given handler; getConfigKey ties the request to the PUBLISH_CHECK protocol key.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

public class PublishCheckRequest extends FxProtocolClient {

    public PublishCheckRequest(Context context) {
        super(context);
    }

    public void sendRequest(ResponseHandler responseHandler) {
        setPrependBase(false);
        super.dispatchAsync(false, "http://api.example/mfx-shortvideo/video/publish/check", null, responseHandler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.PUBLISH_CHECK;
    }
}
