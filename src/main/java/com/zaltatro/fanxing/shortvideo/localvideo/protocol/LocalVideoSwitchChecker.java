package com.zaltatro.fanxing.shortvideo.localvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether uploading a video from the phone is open to this user; the answer is the text
 * "true" or "false".
 */
public class LocalVideoSwitchChecker extends FxProtocolClient {

    public LocalVideoSwitchChecker(Context context) {
        super(context);
    }

    public void check(ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", UserInfoManager.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("https://api.example/mfx-shortvideo/video/local/switch", json, handler);
    }
}
