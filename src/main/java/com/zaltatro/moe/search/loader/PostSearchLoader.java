/*
 * Loads post search results: searchPosts sends the query through SearchApi with this loader as
 * callback, extractDataString pulls the hits out of the response, and parseItemsFromJson turns
 * that string into a list of Post entities.
 */
package com.zaltatro.moe.search.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.search.api2.SearchApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSearchLoader extends JsonListLoader<Post> {
    public PostSearchLoader(String requestType, final BaseLogic.LogicCallback callback) {
        super(requestType, callback);
    }

    @Override
    public String extractDataString(JSONObject jsonObj) {
        return extractHits(jsonObj);
    }

    @Override
    protected ArrayList<Post> parseItemsFromJson(String dataJson, UIGeter uiGeter) throws JSONException {
        return parseArrayList(new JSONArray(dataJson), Post.class);
    }

    public void searchPosts(String query, int page, int size) {
        // tag is inherited from the base loader and goes along with the request.
        SearchApi.getInstance().searchBlockPost(query, page, size, 325100, tag, this);
    }
}
