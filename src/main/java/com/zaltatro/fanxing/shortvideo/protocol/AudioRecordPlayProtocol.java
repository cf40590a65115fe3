/*
 * Requests the playback resources for a recorded audio track. The body is the same as in
 * AudioPlayProtocol: user identity, device and app data, the hash and both ids. It is built in one
 * pass and passed with the caller's handler to the base class's background request at the
 * record-play address.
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
 * 录制的音频播放资源文件
 *
 */
public class AudioRecordPlayProtocol extends FxProtocolClient {

    public AudioRecordPlayProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    public void requestRecordPlay(String hash, String album_audio_id, String audio_id, ResponseHandler k) {
        JSONObject json = new JSONObject();
        try {
            json.put("kugouId", UserInfoManager.getKugouId());
            json.put("vipType", UserInfoManager.getVipType());
            // An empty or null id is replaced by the number 0, so the server always receives both
            // id keys.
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
            // On a JSONException the stack trace is printed and the request is still sent with
            // whichever keys were added before the failure.
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("https://api.example/mfx-shortvideo/audio/record/play", json, k);

    }
}
