/*
 * Loads Post items for the video feed. loadPosts sends the request through VideoListApi with this
 * loader as the response callback, and the response body, a JSON array, is parsed into Post
 * objects.
 */
package com.zaltatro.moe.video.feed;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.entity.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PostListLoader extends JsonListLoader<Post> {

    public PostListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadPosts(String postId) {
        // The watched post id and this loader's tag are sent along with a fixed request id.
        VideoListApi.getInstance().requestVideoList(postId, 325100,tag, this);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String content, UIGeter requester) throws JSONException {
        // content must be a top-level JSON array; any other body throws JSONException to the
        // caller.
        return parseArrayList(new JSONArray(content), Post.class);
    }
}
