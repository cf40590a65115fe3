/*
 * Sends an appeal to the short-video service as a background request. The body carries the user
 * id, the current login token, the type and both video ids.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交申诉：上传权限（type 1）或某个视频（type 2，带视频与原视频 id）
 */
public class AppealRequest extends FxProtocolClient {

    public AppealRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    public void request(String kugouId, int type, String videoId, String oriVideoId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("kugouId", kugouId);
            json.put("token", UserInfoManager.getToken());
            json.put("type", type);
            json.put("videoId", videoId);
            // For type 1 the video ids may be null, and JSONObject.put with a null value removes
            // the key, so they are then left out of the body.
            json.put("oriVideoId", oriVideoId);
        } catch (JSONException e) {
            // A failed put only prints the stack trace; the request is still sent with the fields
            // set before it.
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("https://api.example/mfx-shortvideo/user/appeal", json, handler);
    }
}
