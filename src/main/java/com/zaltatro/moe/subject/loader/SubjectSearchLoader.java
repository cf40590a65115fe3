/*
 * Searches subjects by keyword one page at a time. The base class's extractHits picks the hits out
 * of the response, and parseItemsFromJson maps them to SubjectEntity objects with Gson, falling
 * back to an empty list on any failure.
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

public class SubjectSearchLoader extends JsonListLoader<SubjectEntity> {
    public SubjectSearchLoader(String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }

    @Override
    public String extractDataString(JSONObject json) {
        // Hits are located by the shared base class helper, unlike the hot list loader, which
        // reads a named field itself.
        return super.extractHits(json);
    }

    public void loadSearch(String keyword, int pageIndex, int pageSize) {
        // The keyword is sent as the q parameter together with the page index and size.
        SubjectRequest.getInstance().searchBlockTopic(keyword, pageIndex, pageSize, 325100, tag, this);
    }

    @Override
    protected ArrayList<SubjectEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        try {
            Gson gson = GsonUtils.getGson();
            ArrayList<SubjectEntity> entities = gson.fromJson(json, new TypeToken<ArrayList<SubjectEntity>>() {
            }.getType());
            return entities;
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }
}
