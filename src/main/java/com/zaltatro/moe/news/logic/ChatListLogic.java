/*
 * Loads pages of private inbox chats through MessageApi and parses the array text into
 * ListChatEntity items via the JsonListLoader base. For request code 1 it reports result 1 on
 * success and 2 on a server failure or a network error.
 */
package com.zaltatro.moe.news.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.news.api2.MessageApi;
import com.zaltatro.moe.news.entity.ListChatEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListLogic extends JsonListLoader<ListChatEntity> {
    public ChatListLogic(String wsing, BaseLogic.LogicCallback callback) {
        super(wsing, callback);
    }

    public void requestChats(int p, int ps) {
        // Sends 0 as the first fetchPrivateInbox argument, with page p and size ps.
        // requestChatHistory sends 1 instead, and both use request code 325100 under this loader's
        // tag.
        MessageApi.getInstance().fetchPrivateInbox(0, p, ps, 325100, tag, this);
    }

    public void requestChatHistory(int p, int ps) {
        MessageApi.getInstance().fetchPrivateInbox(1, p, ps, 325100, tag, this);
    }

    @Override
    protected ArrayList<ListChatEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        return parseArrayList(new JSONArray(json), ListChatEntity.class);
    }

    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        // The base handler runs first, so it handles the 325100 responses from the requests above.
        // The switch below only adds a result for code 1.
        super.onSuccess(json, requestCode);
        UIGeter uiGeter = parseResponse(json);
        switch (requestCode) {
            case 1:
                if (uiGeter.isSuccess())
                    notifyResult(uiGeter, 1);
                else
                    notifyResult(uiGeter, 2);
                break;
        }
    }

    @Override
    public void onError6(VolleyError error, int requestCode) {
        super.onError6(error, requestCode);
        switch (requestCode) {
            case 1:
                notifyResult(buildErrorGeter(error), 2);
                break;
        }
    }
}
