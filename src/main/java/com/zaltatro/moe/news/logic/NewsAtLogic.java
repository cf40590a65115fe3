/*
 * Requests a page of message list entries and turns the data_list array text into NewsAtEntity
 * items. It uses the extraction in NewsBaseListLogic.
 */
package com.zaltatro.moe.news.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.news.api2.MessageApi;
import com.zaltatro.moe.news.entity.NewsAtEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 描述: 纯粹封装请求数据的逻辑
 */

public class NewsAtLogic extends NewsBaseListLogic<NewsAtEntity> {

    public NewsAtLogic(String wsing, BaseLogic.LogicCallback callback) {
        super(wsing, callback);
    }

    public void requestNews(String lastTime, String tabKey, int updated, int refresh) {

        // Passes lastTime, tabKey, updated and refresh on unchanged, with request code 325100
        // under this loader's tag.
        MessageApi.getInstance().fetchMessageList(lastTime, tabKey, updated, refresh, 325100, tag, this);
    }

    @Override
    protected ArrayList<NewsAtEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        ArrayList<NewsAtEntity> list = new ArrayList<>();
        // If parsing fails, for example on text that is not a JSON array, the empty list made
        // above is returned instead.
        try {
            list = parseArrayList(new JSONArray(json), NewsAtEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
