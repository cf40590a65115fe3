/*
 * Looks up one song by its hash and returns the filled ResultHandler, which the caller reads once
 * buildUrl returns.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按歌曲 hash 查询音频信息（同步请求，在调用线程上返回结果）
 */
public class AudioByHashProtocol extends FxProtocolClient {

    public AudioByHashProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    /** Runs the request on the calling thread and returns its outcome. */
    public ResultHandler buildUrl(String hash) {
        JSONObject json = new JSONObject();
        try {
            json.put("hash", hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        // A new ResultHandler is made for each call, so two lookups never share a result.
        ResultHandler r = new ResultHandler();
        super.requestCached(false, "https://api.example/mfx-shortvideo/audio/hash", json, r);
        return r;
    }
}
