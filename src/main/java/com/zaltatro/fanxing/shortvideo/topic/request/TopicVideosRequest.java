/*
 * Fetches one page of the videos under a topic. It sends the topic id and page number through the
 * inherited requestBackground call, with TOPIC_DETAIL_VIDEOS as the config key.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

public class TopicVideosRequest extends FxProtocolClient {

    public TopicVideosRequest(Context context) {
        super(context);
    }

    public void fetchVideos(String tid, int page, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("id", tid);
            params.putOpt("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike TopicDetailRequest, no setPrependBase call comes before this absolute URL, so the
        // inherited setting applies.
        super.requestBackground("http://api.example/mfx-shortvideo/topic/detail/videos", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.TOPIC_DETAIL_VIDEOS;
    }
}
