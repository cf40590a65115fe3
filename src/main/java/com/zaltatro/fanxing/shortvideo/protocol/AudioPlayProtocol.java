/*
 * Requests playback information for one audio track, identified by its hash plus optional
 * album-audio and audio ids. requestPlay builds a JSON body from user identity in UserInfoManager,
 * device and app data in AppInfo, and the arguments. It then hands the body and the caller's
 * handler to the base class's background request, so results arrive only through that handler.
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
 * 获取音频播放信息
 *
 */
public class AudioPlayProtocol extends FxProtocolClient {

    public AudioPlayProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    /**
     * Each id key is always present, but its type varies: "123" is sent as the string "123", while
     * null or "" is sent as the number 0, since TextUtils.isEmpty treats both as empty.
     */
    public void requestPlay(String hash, String album_audio_id, String audio_id, ResponseHandler k) {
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
            json.put("appid", 2881);
            json.put("mid", AppInfo.getMid());
            json.put("version", AppInfo.getVersion());
            if (!TextUtils.isEmpty(audio_id)) {
                json.put("audio_id", audio_id);
            } else {
                json.put("audio_id", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("https://api.example/mfx-shortvideo/audio/play", json, k);

    }
}
