/*
 * Requests a page of like messages and parses the data_list array text into NewsLikeEntity items
 * through the NewsBaseListLogic extraction.
 */
package com.zaltatro.moe.news.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.news.api2.MessageApi;
import com.zaltatro.moe.news.entity.NewsLikeEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 描述: 纯粹封装请求数据的逻辑
 */

public class NewsLikeLogic extends NewsBaseListLogic<NewsLikeEntity> {

    public NewsLikeLogic(String wsing, BaseLogic.LogicCallback callback) {
        super(wsing, callback);
    }

    public void requestNewsLikes(String lastTime, String tabKey, int updated, int refresh) {
        // The four paging arguments go to fetchMessageList unchanged, along with request code
        // 325100 and this loader's tag.
        MessageApi.getInstance().fetchMessageList(lastTime, tabKey, updated, refresh, 325100, tag, this);
    }

    @Override
    protected ArrayList<NewsLikeEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        ArrayList<NewsLikeEntity> list = new ArrayList<>();
        try {
            // Any exception, such as text that is not a JSON array, leaves the empty list created
            // above as the result.
            list = parseArrayList(new JSONArray(json), NewsLikeEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
