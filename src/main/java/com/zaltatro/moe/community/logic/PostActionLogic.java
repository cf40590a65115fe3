/*
 * Holds one shared instance, built by the nested holder class only when getInstance is first
 * called. Its one method sends a share event for a post through CircleApi with the post id and
 * share type. The response callback ignores both success and failure, so callers get no result.
 */
package com.zaltatro.moe.community.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Post;

import org.json.JSONObject;

public class PostActionLogic extends BaseLogic{

    private static class InstanceHolder{
        private static PostActionLogic INSTANCE = new PostActionLogic();
    }

    private PostActionLogic(){}

    public static PostActionLogic getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void reportPost(Post post,String share_type){
        CircleApi.getInstance().shareEvent(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json, int type) {

            }

            @Override
            public void onError6(VolleyError volleyError, int type) {

            }
        },post.getPost_id(),0,share_type);

    }
}
