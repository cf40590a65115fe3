/*
 * Loads hot subjects. loadHotSubjects requests them through SubjectRequest, and extractDataString
 * keeps only the hot array from the response's data object. parseItemsFromJson then maps that
 * array to SubjectEntity objects with Gson.
 */
package com.zaltatro.moe.subject.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.request.SubjectRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListLoader extends JsonListLoader<SubjectEntity> {
    public SubjectListLoader(String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }

    @Override
    public String extractDataString(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data!=null) {
            // A data object without a hot field falls back to empty array text, as does a missing
            // data object below.
            return  data.optString("hot","[]");

        }
            return "[]";
    }

    public void loadHotSubjects(int pageSize) {
        // Only a page size is sent; there is no page index.
        SubjectRequest.getInstance().listHotTopic(pageSize,325100,tag,this);
    }

    @Override
    protected ArrayList<SubjectEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        try {
            Gson gson = GsonUtils.getGson();
            ArrayList<SubjectEntity> entities = gson.fromJson(json, new TypeToken<ArrayList<SubjectEntity>>() {
            }.getType());
            return entities;
        } catch (Exception e) {
            // Any parse failure returns an empty list; the trace is printed only in debug mode.
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }
}
