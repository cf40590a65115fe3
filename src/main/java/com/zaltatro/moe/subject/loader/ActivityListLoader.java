/*
 * Loads a page of activities. loadActivities asks SubjectRequest for the list with this loader as
 * the response callback, and the JsonListLoader base hands the payload to parseItemsFromJson,
 * which maps it to ActivityEntity objects with Gson.
 */
package com.zaltatro.moe.subject.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.subject.entity.ActivityEntity;
import com.zaltatro.moe.subject.request.SubjectRequest;

import java.util.ArrayList;

import org.json.JSONException;

public class ActivityListLoader extends JsonListLoader<ActivityEntity> {

    public ActivityListLoader(String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }


    public void loadActivities(int pageIndex, int pageSize ) {
        // The loader's own tag and the fixed request code travel with the request so the response
        // can be matched back to this loader.
        SubjectRequest.getInstance().listActivity(pageIndex,pageSize,325100,tag,this);
    }

    @Override
    protected ArrayList<ActivityEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        try {
            Gson gson = GsonUtils.getGson();
            ArrayList<ActivityEntity> entities = gson.fromJson(json, new TypeToken<ArrayList<ActivityEntity>>() {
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
