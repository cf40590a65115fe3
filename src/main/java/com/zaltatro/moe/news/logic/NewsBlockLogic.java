/*
 * Requests a page of message entries and parses the data_list array text into NewsBlockEntity
 * items, with the extraction inherited from NewsBaseListLogic.
 */
package com.zaltatro.moe.news.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.news.api2.MessageApi;
import com.zaltatro.moe.news.entity.NewsBlockEntity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 描述: 纯粹封装请求数据的逻辑
 */

public class NewsBlockLogic extends NewsBaseListLogic<NewsBlockEntity> {

    public NewsBlockLogic(String wsing, BaseLogic.LogicCallback callback) {
        super(wsing, callback);
    }

    public void requestNews(String lastTime, String tabKey, int updated, int refresh) {
        // Forwards all four paging arguments unchanged, with request code 325100 and this loader's
        // tag.
        MessageApi.getInstance().fetchMessageList(lastTime, tabKey, updated, refresh, 325100, tag, this);
    }

    @Override
    protected ArrayList<NewsBlockEntity> parseItemsFromJson(String json, UIGeter uiGeter) {
        ArrayList<NewsBlockEntity> list = new ArrayList<>();
        // Every exception is caught here, which fits the signature declaring none. A failed parse
        // returns the empty list made above.
        try {
            list = parseArrayList(new JSONArray(json), NewsBlockEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
