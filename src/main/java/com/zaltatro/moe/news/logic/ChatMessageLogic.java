/*
 * Drives one private chat by loading message pages and user info through MessageApi and UserApi.
 * It maps each response's request code to a result code for the callback. loadMessages stores its
 * update flag in requestType. Both parseItemsFromJson and the 325100 branch of onSuccess read that
 * field, so the latest call decides whether the stranger flags refresh and whether 300001 is sent.
 */
package com.zaltatro.moe.news.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.me.request.UserApi;
import com.zaltatro.moe.news.api2.MessageApi;
import com.zaltatro.moe.news.entity.ChatEntity;
import com.zaltatro.moe.news.entity.ChatListResponseEntity;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageLogic extends JsonListLoader<ChatEntity> {
    private boolean stranger;
    private boolean oppositeStranger;
    // the stranger flags are only taken over when this is 1
    private int requestType = 0;

    public ChatMessageLogic(String wsing, BaseLogic.LogicCallback callback) {
        super(wsing, callback);
    }

    public void requestUserInfo(int userId) {
        // Uses request code 101, which onSuccess and onError6 turn into 100001 on success or
        // 200001 on failure.
        UserApi.getInstance().getUserInfo(this, String.valueOf(userId), 101, tag);
    }

    public void loadMessages(int sessionId, int udpate, int refresh) {
        // Stored before the request goes out so the response handlers see this call's value. A
        // udpate of 1 lets the stranger flags refresh; any other value keeps their old values.
        requestType = udpate;
        MessageApi.getInstance().fetchPrivateMessageList(sessionId, udpate, refresh, 325100, tag, this);
    }

    public void loadChatBySession(String sessionId, int delHistory) {
        MessageApi.getInstance().sendPrivateMessage(sessionId, delHistory, 1, tag, this);
    }

    public void requestChatDetail(int id) {
        MessageApi.getInstance().deleteMessage(id, 2, tag, this);
    }

    public boolean isStranger() {
        return stranger;
    }

    public boolean isOppositeStranger() {
        return oppositeStranger;
    }

    @Override
    protected ArrayList<ChatEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        try {
            ChatListResponseEntity chatListResponseEntity = GsonUtils.getGson().fromJson(json, ChatListResponseEntity.class);
            // Gson gives null for empty text. The method then returns null and leaves both flags
            // unchanged.
            if (chatListResponseEntity == null)
                return null;
            if (requestType == 1) {
                stranger = chatListResponseEntity.isStranger();
                oppositeStranger = chatListResponseEntity.isOppositeStranger();
            }
            return chatListResponseEntity.getChatList();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        super.onSuccess(json, requestCode);
        UIGeter uiGeter = parseResponse(json);
        switch (requestCode) {
            case 1:
                if (uiGeter.isSuccess()) {
                    // optInt gives 0 when "data" is missing or not numeric. For example,
                    // {"data":42} sets arg1 to 42 and {} sets it to 0.
                    uiGeter.setArg1(json.optInt("data"));
                    notifyResult(uiGeter, 1);
                } else {
                    notifyResult(uiGeter, 2);
                }
                break;
            case 2:
                if (uiGeter.isSuccess())
                    notifyResult(uiGeter, 3);
                else
                    notifyResult(uiGeter, 4);
                break;
            case 101:
                try {
                    if (uiGeter.isSuccess()) {
                        // getJSONObject throws when "data" is absent or not an object, which falls
                        // to the catch below with the server error text.
                        JSONObject data = json.getJSONObject("data");
                        // An empty object, as in {"data":{}}, is sent as an error with the
                        // server's own message.
                        if (data.length() == 0) {
                            notifyError(uiGeter.getMessage(), 200001);
                        } else {
                            MoeUserEntity info = GsonUtils.getGson().fromJson(data.toString(), MoeUserEntity.class);
                            // A user entity with no non-empty id is treated as a failed lookup.
                            if (info != null && !TextUtils.isEmpty(info.getUserId())) {
                                uiGeter.setReturnObject(info);
                                notifyResult(uiGeter, 100001);
                            } else {
                                notifyError("请求失败,请稍后再试!", 200001);
                            }
                        }
                    } else {
                        notifyResult(uiGeter, 200001);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(getString(R.string.server_err), 200001);
                }
                break;
            case 325100:
                // The response goes out as 300001 whether it reports success or not, but only when
                // the latest loadMessages call passed 1.
                if (requestType == 1) {
                    notifyResult(uiGeter, 300001);
                }
                break;
        }
    }

    @Override
    public void onError6(VolleyError error, int requestCode) {
        super.onError6(error, requestCode);
        switch (requestCode) {
            case 1:
                // A network failure on code 1 reports -1, while a server failure on the same code
                // reports 2.
                notifyResult(buildErrorGeter(error), -1);
                break;
            case 2:
                notifyResult(buildErrorGeter(error), 4);               
                break;
            case 101:
                notifyResult(buildErrorGeter(error), 200001);
                break;
        }
    }
}
