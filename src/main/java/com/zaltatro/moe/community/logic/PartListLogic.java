/*
 * Builds the grouped list of parts from one listBlocks response. The "group" array becomes parts,
 * then two synthetic parts are prepended from the "hot" and "new" plate lists, and any part whose
 * plate list is null or empty is dropped.
 */
package com.zaltatro.moe.community.logic;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.Plate;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartListLogic extends JsonListLoader<Part> {

    public PartListLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void load(Object... params) {
        CircleApi.getInstance().listBlocks(this, 325100, tag);
    }

    @Override
    protected ArrayList<Part> parseItemsFromJson(String json, UIGeter entity) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONArray jsonArray = jsonObject.optJSONArray("group");
        ArrayList<Part> parts = parseArrayList(jsonArray, Part.class);
        //add 最新圈子
        final Part partLast = new Part();
        partLast.setGroup_id("-2");
        partLast.setGroup_name("快来支持最新诞生的圈子");
        partLast.setGroup_tag_url(jsonObject.optString("new_tag_url", ""));
        // Gson parses the "new" value as a plate list; optString gives an empty string when the
        // key is missing.
        ArrayList<Plate> plateArrayListLast = GsonUtils.getGson().fromJson(jsonObject.optString("new"),
                new TypeToken<ArrayList<Plate>>() {
                }.getType());
        partLast.setList(plateArrayListLast);
        parts.add(0, partLast);

        //add 热门板块
        final Part partHot = new Part();
        partHot.setGroup_id("-1");
        partHot.setGroup_name("热圈推荐");
        partHot.setGroup_tag_url(jsonObject.optString("hot_tag_url", ""));
        ArrayList<Plate> plateList = GsonUtils.getGson().fromJson(jsonObject.optString("hot"), new TypeToken<ArrayList<Plate>>() {
        }.getType());
        partHot.setList(plateList);
        // Both synthetic parts go in at index 0, so the final order is hot (-1), then latest (-2),
        // then the server's groups.
        parts.add(0, partHot);

        // Removing through the iterator avoids ConcurrentModificationException; this also drops
        // either synthetic part when its source key had no plates.
        Iterator<Part> partIterator = parts.iterator();
        while (partIterator.hasNext()) {
            Part part = partIterator.next();
            if (part.getList() == null || part.getList().size() == 0) {
                partIterator.remove();
            }
        }
        return parts;
    }
}
