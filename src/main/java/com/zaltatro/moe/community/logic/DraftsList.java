/*
 * Declares a JsonListLoader for DraftsEntity items that only forwards its tag and callback to the
 * base class; its JSON item parser returns null instead of a list.
 */
package com.zaltatro.moe.community.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.community.entity.DraftsEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class DraftsList extends JsonListLoader<DraftsEntity> {
    public DraftsList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<DraftsEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        return null;
    }


}
