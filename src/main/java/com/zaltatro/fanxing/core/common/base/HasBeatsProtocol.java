/*
 * Asks a fixed endpoint whether an audio has beat data. loadCache puts the sound id in a JSON
 * body, turns off base-URL prepending and sends the request in the background, and the result goes
 * to the caller's handler. getConfigKey ties this client to the HAS_BEATS protocol key.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测音频是否有节拍信息的请求
 */
public class HasBeatsProtocol extends FxProtocolClient {

    public HasBeatsProtocol(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.zaltatro.fanxing.core.protocol.FxProtocolClient#getConfigKey()
     */
    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.HAS_BEATS;
    }

    public void loadCache(String soundId, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // putOpt skips a null soundId, so the request then carries no album_audio_id. The
            // JSONException catch only logs, and the request is still sent.
            params.putOpt("album_audio_id", soundId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/audio/has-beats", params, handler);
    }
}
