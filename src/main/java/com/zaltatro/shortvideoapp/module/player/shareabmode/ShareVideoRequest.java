/*
 * Sends a share-video protocol request whose JSON body carries the opus id as video_id and the
 * share type as type, with the result going to the caller's ResponseHandler. The static shareVideo
 * helper builds a client on the application context, so callers need no Context of their own.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideo.common.app.AppContextHolder;

import org.json.JSONObject;

public class ShareVideoRequest extends FxProtocolClient {

    public ShareVideoRequest(Context context) {
        super(context);
        setPrependBase(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.SHARE_VIDEO;
    }

    public void requestShareVideo(String opusId, int shareType, ResponseHandler handler){
        // With org.json, a null opusId removes video_id from the body instead of storing a null
        // value.
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", opusId);
            json.put("type", shareType);
        } catch (Throwable e) {
        }

        super.request("http://api.example/mfx-shortvideo/activity/video/share", json, handler);
    }

    public static void shareVideo(String opusId, int shareType, ResponseHandler handler){
        ShareVideoRequest request = new ShareVideoRequest(AppContextHolder.getContext());
        request.requestShareVideo(opusId, shareType, handler);
    }
}
