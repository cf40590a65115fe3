/*
 * Fetches the song categories with no filter, so the request body is an empty JSON object.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONObject;

/**
 * 选歌页的音乐分类（榜单）
 */
public class RankProtocol extends FxProtocolClient {

    public RankProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    /** useFlag is handed to dispatchAsync as is. */
    public void fetchRank(boolean useFlag, ResponseHandler handler) {
        // No fields are put, so no JSONException can arise and no try block is needed.
        JSONObject json = new JSONObject();
        setPrependBase(false);
        super.dispatchAsync(useFlag, "https://api.example/mfx-shortvideo/audio/catalog/list", json, handler);
    }
}
