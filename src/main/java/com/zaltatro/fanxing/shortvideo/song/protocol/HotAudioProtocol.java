/*
 * Requests one page of the hot songs list; the page number, an optional video id and an optional
 * topic id go into the JSON body.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选歌页热门音乐，按页；可带视频 id（同款）与话题 id
 */
public class HotAudioProtocol extends FxProtocolClient {

    public HotAudioProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    /** useFlag is handed to dispatchAsync as is. */
    public void fetchHotAudio(boolean useFlag, int page, String videoId, String topicId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            // Null ids drop out of the body, since JSONObject.put removes a key whose value is
            // null; page is always sent.
            json.put("videoId", videoId);
            json.put("topicId", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.dispatchAsync(useFlag, "https://api.example/mfx-shortvideo/audio/hot/list", json, handler);
    }
}
