/*
 * Loads user search results: searchUsers sends the query through SearchApi with this loader as
 * callback, and the response hits are parsed from a JSON array into MoeUserEntity items.
 */
package com.zaltatro.moe.search.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.search.api2.SearchApi;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchLoader extends JsonListLoader<MoeUserEntity> {
    public UserSearchLoader(String requestType, final BaseLogic.LogicCallback callback) {
        super(requestType, callback);
    }

    @Override
    protected ArrayList<MoeUserEntity> parseItemsFromJson(String dataJson, UIGeter uiGeter) throws JSONException {
        return parseArrayList(new JSONArray(dataJson), MoeUserEntity.class);
    }

    @Override
    public String extractDataString(JSONObject jsonObj) {
        return extractHits(jsonObj);
    }

    public void searchUsers(Object... objs) {
        // Arguments are read in the order query, page, size. Fewer than three throw
        // ArrayIndexOutOfBoundsException, a wrong type throws ClassCastException, and a null page
        // or size throws NullPointerException on unboxing.
        String query = (String) objs[0];
        int page = (int) objs[1];
        int size = (int) objs[2];
        SearchApi.getInstance().searchUser(query, page, size, 325100, tag, this);
    }
}
