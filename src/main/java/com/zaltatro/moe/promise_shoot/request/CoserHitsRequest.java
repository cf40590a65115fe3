/*
 * Loads a page of coser list entries from the searchCoser endpoint and turns the response into
 * CoserListEntity items. requestHits starts the call with this object as the response handler.
 * When the reply arrives, extractDataString pulls the JSON array text out of data.hits, and
 * parseItemsFromJson maps each element to an entity.
 */
package com.zaltatro.moe.promise_shoot.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.promise_shoot.api.PromiseShootApi;
import com.zaltatro.moe.promise_shoot.entity.CoserListEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoserHitsRequest extends JsonListLoader<CoserListEntity> {

    public CoserHitsRequest(String tag, BaseLogic.LogicCallback c) {
        super(tag, c);
    }

    @Override
    public String extractDataString(JSONObject json) {
        String dataStr = "";
        // A null response or a missing data object gives an empty string, and a missing hits key
        // also falls back to empty.
        if (json != null && json.optJSONObject("data") != null) {
            JSONObject data = json.optJSONObject("data");
            dataStr = data.optString("hits", "");
        }
        return dataStr;
    }

    @Override
    protected ArrayList<CoserListEntity> parseItemsFromJson(String data, UIGeter uiGeter) throws JSONException {
        JSONArray array = new JSONArray(data);
        return parseArrayList(array, CoserListEntity.class);
    }


    public void requestHits(int page, int os, String maxtime) {
        // page, os and maxtime are forwarded unchanged, along with the fixed 325100 and the
        // loader's tag.
        PromiseShootApi.getInstance().searchCoser(this,page, os, maxtime, 325100, tag);
    }

}
