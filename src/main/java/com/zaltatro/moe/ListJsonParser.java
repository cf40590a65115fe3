package com.zaltatro.moe;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The plain list loader that screens use when they need a logic object but load their rows
 * elsewhere. A reply that does reach it is read as a JSON array, one element per item.
 */
public class ListJsonParser extends JsonListLoader<Object> {

    public ListJsonParser(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<Object> parseItemsFromJson(String source, UIGeter result) throws JSONException {
        JSONArray array = new JSONArray(source);
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.get(i));
        }
        return items;
    }
}
