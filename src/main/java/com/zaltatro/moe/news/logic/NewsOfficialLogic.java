/*
 * Loads official message pages into NewsOfficialEntity items. Each time list data is extracted, it
 * first saves data.msg_count in shared preferences and then uses the inherited data_list
 * extraction.
 */
package com.zaltatro.moe.news.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.news.api2.MessageApi;
import com.zaltatro.moe.news.entity.NewsOfficialEntity;
import com.zaltatro.moe.utils.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 纯粹封装请求数据的逻辑
 */

public class NewsOfficialLogic extends NewsBaseListLogic<NewsOfficialEntity> {

    public NewsOfficialLogic(String wsing, BaseLogic.LogicCallback callback) {
        super(wsing, callback);
    }

    public void requestOfficialNews(String lastTime, String tabKey, int updated, int refresh) {
        MessageApi.getInstance().fetchMessageList(lastTime, tabKey, updated, refresh, 325100, tag, this);
    }

    @Override
    public String extractDataString(JSONObject json) {

        if (json != null && json.optJSONObject("data") != null) {
            // optInt writes 0 when msg_count is missing or not numeric, so a response without it
            // overwrites the saved count with 0.
            SharedPrefsUtil.putSharedInt(MyApplication.getContext(), AppConstants.OFFICIAL_MSG_COUNT_KEY,
                    json.optJSONObject("data").optInt("msg_count"));
        }
        // The item array still comes from data.data_list, or "[]" when data is absent.
        return super.extractDataString(json);

    }


    @Override
    protected ArrayList<NewsOfficialEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        ArrayList<NewsOfficialEntity> list = new ArrayList<>();
        try {
            // A parse failure is caught, and the empty list created above is returned.
            list = parseArrayList(new JSONArray(json), NewsOfficialEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
