/*
 * Fetches the dynamic-resource config as a raw string with a background request and passes the
 * result to the caller's handler.
 */
package com.zaltatro.shortvideoapp.module.dynamicres;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

public class DynamicResProtocol extends FxProtocolClient {

    public DynamicResProtocol(Context context) {
        super(context);
    }

    public void fetchConfig(ResponseHandler handler) {
        setPrependBase(false);
        super.requestBackground("https://config.example/mfx-shortvideo/conf/dynamic-resource",null,handler);
    }
}
