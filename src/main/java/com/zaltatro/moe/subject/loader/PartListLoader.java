/*
 * Fetches the first ten parts through SubjectRequest. The JSON payload handed back by the
 * JsonListLoader base is turned into Part objects with Gson.
 */
package com.zaltatro.moe.subject.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.subject.request.SubjectRequest;

import java.util.ArrayList;

import org.json.JSONException;

public class PartListLoader extends JsonListLoader<Part> {


    public PartListLoader(final String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }

    public void loadParts() {
        // Page 1 and size 10 are fixed, so each call asks for the same first page.
        SubjectRequest.getInstance().listCosBlock(1,10, 325100, tag,this);
    }

    @Override
    protected ArrayList<Part> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        // Starts as an empty list, so a failed parse still returns a non-null, empty result.
        ArrayList<Part> entities = new ArrayList<>();
        try {
            Gson gson = GsonUtils.getGson();
            entities = gson.fromJson(json, new TypeToken<ArrayList<Part>>() {
            }.getType());
            return entities;
        } catch (Exception e) {
            // Unlike the other loaders here, the trace is printed whether or not debug mode is on.
            e.printStackTrace();
        }
        return entities;
    }
}
