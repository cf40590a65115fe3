/*
 * Builds and sends signed requests for the messaging endpoints through one lazily created shared
 * instance. Each method joins AppConstants.API_BASE_URL with an endpoint path, and for some
 * endpoints an id plus a trailing slash. It collects the parameters in a LinkedHashMap so they
 * keep insertion order, signs them with ApiSigner.signParams against that same URL, and passes the
 * result to RequestSender with the caller's requestId, requestTag and callback. List, inbox and
 * indicator reads use requestWithMap, while sending and deleting use requestJson.
 */
package com.zaltatro.moe.news.api2;

import android.text.TextUtils;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息接口类
 */

public class MessageApi {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this nested class, and JVM
     * class initialization guarantees that happens once, even across threads.
     */
    private static class MessageApiHolder {
        static final MessageApi INSTANCE = new MessageApi();
    }

    public static MessageApi getInstance() {
        return MessageApiHolder.INSTANCE;
    }

    /**
     * 获取消息列表
     */
    public void fetchMessageList(
            String target_id, String msg_type, int last_msg_id, int limit,
            int requestId, String requestTag, ResponseCallback callback) {
        // Example: target_id "42" gives API_BASE_URL + "message/message_list/42/", with msg_type,
        // last_msg_id and limit added in that order.
        String url = String.format("%s%s%s%s", AppConstants.API_BASE_URL,
                "message/message_list/", target_id, "/");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("msg_type", msg_type);
        map.put("last_msg_id", String.valueOf(last_msg_id));
        map.put("limit", String.valueOf(limit));
        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signParams(map, url), requestId, requestTag);
    }

    /**
     * 发送私信
     */
    public void sendPrivateMessage(String content, int target_id,
                                   int requestId, String requestTag, ResponseCallback callback) {
        // %s writes the int target_id as its decimal text, so 7 gives
        // ".../message/private_message/7/". The URL used for signing is the same URL the request
        // goes to.
        String url = String.format("%s%s%s%s", AppConstants.API_BASE_URL,
                "message/private_message/", target_id, "/");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("content", content);
        RequestSender.requestJson(callback, url, ApiSigner.signParams(map, url), requestId, requestTag);
    }

    /**
     * 与某个人的私信列表
     */
    public void fetchPrivateMessageList(int friend_id,
                                        int page_index, int page_size,
                                        int requestId, String requestTag, ResponseCallback callback) {
        String url = String.format("%s%s%s%s", AppConstants.API_BASE_URL,
                "message/private_message_list_v2/", friend_id, "/");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("page_index", String.valueOf(page_index));
        map.put("page_size", String.valueOf(page_size));
        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signParams(map, url), requestId, requestTag);
    }

    /**
     * 删除消息
     */
    public void deleteMessage(int msg_id,
                              int requestId, String requestTag, ResponseCallback callback) {
        // Unlike the other per-item endpoints, the message id goes in as a parameter, not in the
        // path.
        String url = String.format("%s%s", AppConstants.API_BASE_URL,
                "message/delete_message/");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("msg_id", String.valueOf(msg_id));
        RequestSender.requestJson(callback, url, ApiSigner.signParams(map, url), requestId, requestTag);
    }

    /**
     * 私信收信箱
     *
     * @param type       1：陌生人 0：非陌生人
     */
    public void fetchPrivateInbox(int type,
                                  int page_index, int page_size,
                                  int requestId, String requestTag, ResponseCallback callback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL,
                "message/private_message_inbox/");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("page_index", String.valueOf(page_index));
        map.put("page_size", String.valueOf(page_size));
        // Only 1 and 0 add is_stranger. Any other type leaves the parameter out entirely.
        if (type == 1) {
            map.put("is_stranger", "1");
        } else if (type == 0) {
            map.put("is_stranger", "0");
        }
        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signParams(map, url), requestId, requestTag);
    }

    /**
     * 消息红点接口
     */
    public void fetchIndicator(String flag,
                               int requestId, String requestTag, ResponseCallback callback) {
        // A null or empty flag returns without sending a request and without invoking the
        // callback.
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        String url = String.format("%s%s%s%s", AppConstants.API_BASE_URL,
                "message/message_indicator/", flag, "/");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        //官方消息数量
        int usrCnt = SharedPrefsUtil.getSharedInt(MyApplication.getContext(), AppConstants.OFFICIAL_MSG_COUNT_KEY);
        map.put("original_msg_cnt", String.valueOf(usrCnt));
        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signParams(map, url), requestId, requestTag);
    }
}
