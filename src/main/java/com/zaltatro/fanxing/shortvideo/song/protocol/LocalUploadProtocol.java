/*
 * Asks the service, in the background, for the user's local video upload permission, sending the
 * user id together with the current login token.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地视频上传权限（是否禁止上传、是否申诉中、是否需要提示）
 */
public class LocalUploadProtocol extends FxProtocolClient {

    public LocalUploadProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    public void request(String userId, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            // The token is read from UserInfoManager at call time, so each request reflects the
            // login at the moment it is made.
            json.put("token", UserInfoManager.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("https://api.example/mfx-shortvideo/user/upload/permission", json, handler);
    }
}
