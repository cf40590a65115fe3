/*
 * Sends a digest request for a media file path and type through the shared protocol client,
 * posting a two-field JSON body with the cache flag off. The nested callback records the outcome
 * instead of acting on it. A success stores the raw response and sets the success flag. A failure
 * or network error clears that flag and keeps the error code, so callers read isSuccess, getResult
 * and errorCode once a callback has run.
 */
package com.zaltatro.shortvideoapp.module.digest;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideo.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDigestProtocol extends FxProtocolClient{

    public VideoDigestProtocol(Context context) {
        super(context);
    }

    public final void requestDigest(String sourcePath, int type, ResponseHandler callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filename" , sourcePath);
            jsonObject.put("type" , type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestCached(false , "http://shortvideo.example/mfx-shortvideo/video/digest" , jsonObject , callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.VIDEO_DIGEST;
    }

    public static class VideoDigestCallback extends ResponseHandler{

        /**
         * Starts at 200 and changes only in onFail, so it keeps 200 after a success; a network
         * error stores 100000.
         */
        public int errorCode = 200;
        private String result;
        private boolean success;
        @Override
        public void onSuccess(String response) {
            this.result = response;
            this.success = true;
        }

        @Override
        public void onNetworkError() {
            onFail(100000 , "");
        }

        @Override
        public void onFail(Integer errorCode, String response) {
            LogUtil.debug("ShortVideoAuthProtocol", "onFail(): errorCode = " + errorCode + ", errorMessage = " + response);
            this.success = false;
            this.errorCode = errorCode;
        }

        public boolean isSuccess(){
            return success;
        }

        public String getResult() {
            return result;
        }
    }

}
