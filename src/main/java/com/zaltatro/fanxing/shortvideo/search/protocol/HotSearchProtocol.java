/*
 * Fetches the hot search list with a background request that carries no parameters and goes to an
 * absolute URL.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

public class HotSearchProtocol extends FxProtocolClient {
    public HotSearchProtocol(Context context) {
        super(context);
    }

    public void requestHot(final ResponseHandler handler) {
        // Base prepending is turned off right before the request, so the absolute URL is used as
        // it is.
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/search/hot", null, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Returning null gives FxProtocolClient no config key for this request; the URL is passed
        // directly instead.
        return null;
    }

}
