package com.zaltatro.fanxing.core.protocol.beatlist;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONObject;

/**
 * The beat-point templates offered on the template preview page, as one list of beats.
 */
public class BeatListProtocol extends FxProtocolClient {

    public BeatListProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

    /** The handler receives the templates as BeatEntity items. */
    public void request(ResponseHandler handler) {
        // The URL below is absolute, so the base is not prepended.
        setPrependBase(false);
        super.requestBackground("http://api.service.example/mfx-shortvideo/kadian/list", new JSONObject(), handler);
    }
}
