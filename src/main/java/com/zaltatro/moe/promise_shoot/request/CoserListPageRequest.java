/*
 * Loads coser list pages from two official-list endpoints and parses them into CoserListEntity
 * items. Both request methods share one reply path: extractDataString takes the array text from
 * data.common, and parseItemsFromJson maps each element to an entity.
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

public class CoserListPageRequest extends JsonListLoader<CoserListEntity> {

    public CoserListPageRequest(String tag, BaseLogic.LogicCallback c) {
        super(tag, c);
    }

    @Override
    public String extractDataString(JSONObject json) {
        String dataStr = "";
        // A null response or a missing data object gives an empty string, as does a missing common
        // key.
        if (json != null && json.optJSONObject("data") != null) {
            JSONObject data = json.optJSONObject("data");
            dataStr = data.optString("common", "");
        }
        return dataStr;
    }

    @Override
    protected ArrayList<CoserListEntity> parseItemsFromJson(String data, UIGeter uiGeter) throws JSONException {
        JSONArray array = new JSONArray(data);
        return parseArrayList(array, CoserListEntity.class);
    }


    public void requestByPage(int page, int os) {
        PromiseShootApi.getInstance().listOfficialCoser(this,page, os, 325100, tag);
    }

    /**
     * Takes a page size instead of an os value and calls listOfficialCamerist; the reply is parsed
     * the same way.
     */
    public void requestByFilter(int page, int pageSize) {
        PromiseShootApi.getInstance().listOfficialCamerist(this,page, pageSize, 325100, tag);
    }
}
