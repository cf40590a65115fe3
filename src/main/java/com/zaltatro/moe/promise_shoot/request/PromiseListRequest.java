/*
 * Loads pages of ShootPromiseEntity items from the listDating endpoint, filtered by a status
 * value, and maps the returned JSON array to entities. Pulling the array text out of the response
 * is left to JsonListLoader.
 */
package com.zaltatro.moe.promise_shoot.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.promise_shoot.api.PromiseShootApi;
import com.zaltatro.moe.promise_shoot.entity.ShootPromiseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PromiseListRequest extends JsonListLoader<ShootPromiseEntity> {

    public PromiseListRequest(String tag, BaseLogic.LogicCallback c) {
        super(tag, c);
    }

    @Override
    protected ArrayList<ShootPromiseEntity> parseItemsFromJson(String data, UIGeter uiGeter) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
       return parseArrayList(jsonArray, ShootPromiseEntity.class);
    }

    /**
     * page, os and status are forwarded unchanged, along with the fixed 325100 and the loader's
     * tag.
     */
    public void requestPromises(int page, int os, int status) {
        PromiseShootApi.getInstance().listDating(this,page, os, status, 325100, tag);
    }
}
