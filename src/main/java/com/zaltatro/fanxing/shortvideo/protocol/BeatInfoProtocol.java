/*
 * Posts a request in the background: the current user's id, VIP type and token, the app's
 * identity, the song hash, the two ids and the request type go into one JSON body sent to a full
 * address.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.AppInfo;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取卡点音频信息（卡点数据与播放资源）
 */
public class BeatInfoProtocol extends FxProtocolClient {

    public BeatInfoProtocol(Context context) {
        super(context);
    }

    /**
     * Only delegates to the parent, so the config key is unchanged.
     */
    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    /**
     * Same body as AudioPlayProtocol.requestPlay plus the request type, sent to the beat info
     * endpoint. Empty or null ids become the number 0, and non-empty ones stay strings.
     */
    public void request(String hash, String album_audio_id, String audio_id, int type, ResponseHandler k) {
        JSONObject json = new JSONObject();
        try {
            json.put("kugouId", UserInfoManager.getKugouId());
            json.put("vipType", UserInfoManager.getVipType());
            if (!TextUtils.isEmpty(album_audio_id)) {
                json.put("album_audio_id", album_audio_id);
            } else {
                json.put("album_audio_id", 0);
            }
            json.put("hash", hash);
            json.put("token", UserInfoManager.getToken());
            // The app id is a fixed number sent as an integer, not a string.
            json.put("appid", 2881);
            json.put("mid", AppInfo.getMid());
            json.put("version", AppInfo.getVersion());
            if (!TextUtils.isEmpty(audio_id)) {
                json.put("audio_id", audio_id);
            } else {
                json.put("audio_id", 0);
            }
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        // Sent with requestBackground, not the request used by the opus protocols, with the base
        // prefix switched off for the full address.
        super.requestBackground("https://api.example/mfx-shortvideo/kadian/play", json, k);
    }
}
