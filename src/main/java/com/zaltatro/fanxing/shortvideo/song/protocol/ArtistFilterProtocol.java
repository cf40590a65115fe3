/*
 * Asks the short-video service for the singer list filtered by area and sex, sending both values
 * in a JSON body and passing useFlag and the handler straight to dispatchAsync.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手分类列表：按地区与性别筛选，按首字母分组
 */
public class ArtistFilterProtocol extends FxProtocolClient {

    public ArtistFilterProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    /** useFlag is handed to dispatchAsync as is. */
    public void fetchFilteredList(boolean useFlag, String areaType, int sexType, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            // A null areaType removes the key, so the body then carries only sexType.
            json.put("areaType", areaType);
            json.put("sexType", sexType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.dispatchAsync(useFlag, "https://api.example/mfx-shortvideo/audio/singer/list", json, handler);
    }
}
