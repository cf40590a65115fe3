/*
 * Fetches the video catalog list with no request body, passing the caller's cache choice and
 * handler straight to the base class's requestInBackground under the VIDEO_CATALOGS key.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

/**
 * 获取目录
 *
 */
public class CatalogProtocol extends FxProtocolClient {

    public CatalogProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.VIDEO_CATALOGS;
    }

    /**
     * 获取目录列表
     *
     * @param k
     */
    public void fetchCatalogs(boolean isCache , FxProtocolClient.ResponseHandler k) {
        setPrependBase(false);
        // isCache is forwarded unchanged here, unlike DailyVideoProtocol and TopicAreaProtocol,
        // which pass its negation.
        super.requestInBackground(isCache , "http://api.example/mfx-shortvideo/video/catalogs", null, k);
    }
}
