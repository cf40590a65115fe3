/*
 * Loads pages of community Post items from the listDatingPost endpoint. parseItemsFromJson maps
 * the reply's array text to Post objects, and extracting that text is left to JsonListLoader.
 */
package com.zaltatro.moe.promise_shoot.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.promise_shoot.api.PromiseShootApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PostListRequest extends JsonListLoader<Post> {

    public PostListRequest(String tag, BaseLogic.LogicCallback c) {
        super(tag, c);
    }

    /**
     * Expects at least two arguments, page then page size, each a boxed Integer; a missing
     * argument or a value of another type throws at the cast before any request is sent.
     */
    public void requestPage(Object... params) {
        int page = (int) params[0];
        int pageSize = (int) params[1];
        PromiseShootApi.getInstance().listDatingPost(this,page, pageSize, 325100, tag);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String data, UIGeter uiGeter) throws JSONException {
        JSONArray array = new JSONArray(data);
        return parseArrayList(array, Post.class);
    }
}
