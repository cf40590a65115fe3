/*
 * Requests a page of reply messages and parses the data_list array text into NewsReplyEntity items
 * via NewsBaseListLogic.
 */
package com.zaltatro.moe.news.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.news.api2.MessageApi;
import com.zaltatro.moe.news.entity.NewsReplyEntity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 描述: 纯粹封装请求数据的逻辑
 */

public class NewsReplyLogic extends NewsBaseListLogic<NewsReplyEntity> {

    public NewsReplyLogic(String wsing, BaseLogic.LogicCallback callback) {
        super(wsing, callback);
    }

    public void requestNewsReplies(String lastTime, String tabKey, int updated, int refresh) {
        // Forwards the paging arguments unchanged, with request code 325100 and this loader's tag.
        MessageApi.getInstance().fetchMessageList(lastTime, tabKey, updated, refresh, 325100, tag, this);
    }


    @Override
    protected ArrayList<NewsReplyEntity> parseItemsFromJson(String json, UIGeter uiGeter) {
        ArrayList<NewsReplyEntity> list = new ArrayList<>();
        try {
            // Catching every exception keeps the signature free of JSONException. Bad input
            // returns the empty list made above.
            list = parseArrayList(new JSONArray(json), NewsReplyEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
