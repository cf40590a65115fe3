/*
 * Fetches the topic-area list with no body, passing the negation of isCache and the caller's
 * handler to the base class's requestInBackground under the TOPIC_AREA key.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

/**
 * 专题区列表
 *
 */
public class TopicAreaProtocol extends FxProtocolClient {

    public TopicAreaProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.TOPIC_AREA;
    }

    public void fetchTopicArea(boolean isCache ,FxProtocolClient.ResponseHandler k) {
        setPrependBase(false);
        // CatalogProtocol, by contrast, forwards isCache unchanged.
        super.requestInBackground(!isCache , "http://api.example/mfx-shortvideo/video/topic/area", null, k);
    }
}
