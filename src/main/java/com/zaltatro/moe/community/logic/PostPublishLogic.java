/*
 * Sends a new community post and turns the server reply into callback codes. For request key 1,
 * success gives 1 and a rejected post gives 2. For key 8, a post object parsed from data gives 10
 * and any failure gives 11. Network errors on either key go through notifyError with code 2.
 */
package com.zaltatro.moe.community.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Post;

import org.json.JSONObject;

/**
 * 圈子投稿
 */
public class PostPublishLogic extends BaseLogic implements ResponseCallback {

    public PostPublishLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);

    }

    public void publishPost(String apkId,boolean isPrivate,String blockId,String title,String content,String videoId,String cover,
                            String audioId,int bid,int rhythm,String type,String platform,String link,String modName,String tips,String tags,String version) {
        // All fields are forwarded unchanged, with 1 as the request key that onSuccess switches
        // on.
        CircleApi.getInstance().sendReturnImgTrain(this,apkId,isPrivate,blockId, title,content, videoId,cover,
                audioId,bid, rhythm, type, platform, link,modName, tips, tags,version,1, tag);
    }

    @Override
    public void onSuccess(JSONObject result, int key) {
        UIGeter status = ResponseParser.getInstance().parse(result);
        switch (key) {
            case 1:
                if(status.isSuccess()){
                    notifyResult(status,1);
                }else {
                    status.setMessage(status.getMessage());
                    notifyResult(status,2);
                }
                break;
            case 8:
                if (status.isSuccess()) {
                    JSONObject dataInfo = result.optJSONObject("data");
                    // A missing or empty data object counts as failure even when the status is
                    // successful.
                    if (dataInfo != null && dataInfo.length() > 0) {
                        status.setReturnObject(GsonUtils.getGson().fromJson(dataInfo.toString(), Post.class));
                        // A non-empty msg inside data replaces the message from the parsed status.
                        String msg = dataInfo.optString("msg");
                        if(!TextUtils.isEmpty(msg)){
                            status.setMessage(msg);
                        }
                        notifyResult(status, 10);
                    } else {
                        notifyResult(status, 11);
                    }
                } else {
                    status.setMessage(status.getMessage());
                    notifyResult(status, 11);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onError6(VolleyError error, int key) {

        switch (key) {
            case 1:
            case 8:
                // Errors share code 2 on both keys, so a key 8 error is not reported as 11.
                notifyError(getErrorMessage(error), 2);
                break;
        }

    }


}
