/*
 * Publishes a recorded video by serializing a RecordSession into a single JSON body field and
 * sending it through the base class's requestCached. publish returns the ResultHandler it gave to
 * the base class, so callers read the outcome from that object instead of passing a callback.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布视频
 *
 */
public class PublishVideoProtocol extends FxProtocolClient {
    public PublishVideoProtocol(Context context) {
        super(context, false, true);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.VIDEO_SAVE;
    }

    public ResultHandler publish(RecordSession session) {
        JSONObject json = new JSONObject();
        try {
            // The session is converted by PublishMultiShowSvEntity.from, serialized by
            // JsonUtils.toJson and stored under video_body. If the put fails, an empty body is
            // sent.
            json.put("video_body", JsonUtils.toJson(PublishMultiShowSvEntity.from(session)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        ResultHandler r = new ResultHandler();
        super.requestCached(false, "http://api.example/mfx-shortvideo/video/save/v2", json, r);
        return r;
    }
}
