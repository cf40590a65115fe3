/*
 * Runs a coser search through searchCoser and maps the returned JSON array to CoserListEntity
 * items. Only parseItemsFromJson is overridden, so picking the array text out of the response is
 * left to JsonListLoader.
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

public class CoserSearchRequest extends JsonListLoader<CoserListEntity> {

    public CoserSearchRequest(String tag, BaseLogic.LogicCallback c) {
        super(tag, c);
    }

    @Override
    protected ArrayList<CoserListEntity> parseItemsFromJson(String data, UIGeter uiGeter) throws JSONException {
        JSONArray array = new JSONArray(data);
        return parseArrayList(array, CoserListEntity.class);
    }


    /**
     * Same endpoint and arguments as CoserHitsRequest.requestHits; only the extraction of the
     * array text differs.
     */
    public void requestSearch(int page, int os, String maxtime) {
        PromiseShootApi.getInstance().searchCoser(this,page, os, maxtime, 325100, tag);
    }
}
