/*
 * Loads one page of visitor reply entries for a user. The request goes through
 * UserApi.getRepliedPosts with this loader as callback, and JsonListLoader hands the list JSON to
 * parseItemsFromJson, which maps it to entities.
 */
package com.zaltatro.moe.me.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.me.entity.MoeVisitorReplyEntity;
import com.zaltatro.moe.me.request.UserApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VisitorReplyLogic extends JsonListLoader<MoeVisitorReplyEntity> {

    public VisitorReplyLogic(String key, BaseLogic.LogicCallback logicLogicCallback) {
        super(key, logicLogicCallback);
    }

    public void loadVisitorReplies(String myUID, int page, int type) {
        // Action code 325100 is fixed, and VisitorPraiseLogic uses the same value.
        UserApi.getInstance().getRepliedPosts(myUID, page, type, 325100, tag, this);
    }

    @Override
    protected ArrayList<MoeVisitorReplyEntity> parseItemsFromJson(String jsonOriginal, UIGeter geter) throws JSONException {
        // jsonOriginal must be JSON array text; anything else throws JSONException back to
        // JsonListLoader.
        JSONArray jsonArray = new JSONArray(jsonOriginal);
        ArrayList<MoeVisitorReplyEntity> moeVisitorReplyEntities = parseArrayList(jsonArray, MoeVisitorReplyEntity.class);
        return moeVisitorReplyEntities;
    }
}
