/*
 * Requests filtered posts through listMyPosts and parses the response body as a bare JSON array of
 * posts.
 */
package com.zaltatro.moe.community.logic;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Post;

import java.util.ArrayList;

import org.json.JSONArray;

public class PostFilterLogic extends JsonListLoader<Post> {

    public PostFilterLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadPostsFiltered(int plate, int hot, String tags, int cmds, boolean ordered) {
        // Arguments are passed in a different order than received: tags comes first.
        CircleApi.getInstance().listMyPosts(this, tags, plate, hot, cmds, ordered, 325100, tag);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String json, UIGeter entity) {
        // Any failure, including JSON that is not an array, yields an empty list instead of an
        // exception.
        try {
            JSONArray jsonArray = new JSONArray(json);
            return parseArrayList(jsonArray, Post.class);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
