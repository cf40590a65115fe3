/*
 * Shared base for the message-list loaders that takes list items from data.data_list.
 */
package com.zaltatro.moe.news.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;

import org.json.JSONObject;

public abstract class NewsBaseListLogic<T> extends JsonListLoader<T> {

    public NewsBaseListLogic(String wsing, BaseLogic.LogicCallback callback) {
        super(wsing, callback);
    }

    @Override
    public String extractDataString(JSONObject json) {
        // With no JSON or no data object this returns "[]", an empty array. A data object without
        // data_list makes optString return "".
        if (json != null && json.optJSONObject("data") != null)
            return json.optJSONObject("data").optString("data_list");
        else
            return "[]";
    }
}
