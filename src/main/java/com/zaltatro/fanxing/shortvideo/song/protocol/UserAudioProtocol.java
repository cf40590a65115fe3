/*
 * Fetches the details of one user-uploaded audio, including where it plays from, by its
 * user_audio_id and the current login token, in the background.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户上传音频的信息（含播放地址）
 */
public class UserAudioProtocol extends FxProtocolClient {

    public UserAudioProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    public void request(String userAudioId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            // This key is written with an underscore, unlike the camel-case keys of the other
            // requests here.
            json.put("user_audio_id", userAudioId);
            json.put("token", UserInfoManager.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("https://api.example/mfx-shortvideo/audio/user/info", json, handler);
    }
}
