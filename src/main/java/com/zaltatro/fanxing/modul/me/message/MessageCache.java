/*
 * Holds the in-memory message list for the current user and persists it to preferences as a JSON
 * array. Pages arrive through MessageListHandler. Its raw-response step records hasNext and
 * nextCursor, and its list step keeps only messages whose type is in keptTypes. That step puts
 * them at the front of the shared list, records the latest time, saves and reports through
 * Listener. save drops entries older than the cutoff from the stored copy only, and the storage
 * key is per user once someone is logged in.
 */
package com.zaltatro.fanxing.modul.me.message;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.monitor.Monitor;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息缓存
 */
public class MessageCache {

    /**
     * Only messages whose type appears here are shown or stored; isKeptType checks a type against
     * it with a linear scan.
     */
    private static final int[] keptTypes =
            {1, 2, 3, 4, 9, 10, 19, 20, 22, 30, 31, 32, 33, 34, 35, 36, 37};
    List<MessageContentModel> messages = new ArrayList<>();
    long lastMessageTime = 0L;

    // region 构造和实例

    private MessageCache() {
    }

    private static class SingletonHolder {
        private static final MessageCache instance = new MessageCache();
    }

    public static MessageCache getInstance() {
        return SingletonHolder.instance;
    }

    // endregion


    // region 消息过滤
    void save(List<MessageContentModel> messages) {
        JSONArray jsonArray = new JSONArray();
        for (MessageContentModel model : messages) {
            // Only entries strictly newer than the cutoff are written; the in-memory list itself
            // is not trimmed, only the stored JSON.
            if (model.getTime() > getCutoffTime()) {
                jsonArray.put(model.toJsonObject());
            }
        }
        String json = jsonArray.toString();

        PreferenceHelper.putString(cacheKey(), json);
    }

    /**
     * A logged-in user gets the user id appended, so each account keeps its own stored list, while
     * the logged-out state shares the bare key.
     */
    private String cacheKey() {
        if (UserInfoManager.isLogin()) {
            return "ALL_MESSAGE_JSON" + UserInfoManager.getUserId();
        }
        return "ALL_MESSAGE_JSON";
    }

    /**
     * 得到最远的消息时间
     */
    private long getCutoffTime() {
        // The cutoff is today with hour and minute set to zero, then moved back 90 days. Seconds
        // and milliseconds are left from now, so at 15:42:10.500 the result is 00:00:10.500 ninety
        // days earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.DATE, -90);   //最多只保留90天的消息
        long cutoffTime = calendar.getTimeInMillis();
        return cutoffTime;
    }

    boolean isKeptType(MessageContentModel model) {
        int type = model.getType();
        for (int integer : keptTypes) {
            if (type == integer) {
                return true;
            }
        }
        return false;
    }
    // endregion


    // region 回调接口定义
    public interface Listener {
        void onNetworkError();

        void onLoaded(List<MessageContentModel> results, boolean hasNext, long nextCursor);

        void onFail(boolean hasNext, Integer err, String msg);
    }
    // endregion

    public void clear() {
        // Only the memory list is emptied; the stored JSON and LAST_MSG_END_TIME stay as they are.
        messages.clear();
    }

    static class MessageListHandler extends FxProtocolClient.ListHandler<MessageContentModel> {
        MessageCache.Listener callback;
        long startTime;
        MessageCache cache;
        private boolean hasNext;
        private long nextCursor;

        /**
         * The page is {hasNext, nextCursor, list}; the flag and the cursor are kept for the callback
         * and the list goes on to the list parsing.
         */
        @Override
        public void onSuccess(String response) {
            // The flag and cursor are stored before the list is handed to the superclass, so any
            // callback made from there sees this page's values. A missing list becomes "[]", and a
            // missing flag ends paging.
            JSONObject json;
            try {
                json = new JSONObject(response);
            } catch (Exception e) {
                // After an unparsable response, hasNext still holds what the previous page set, or
                // false if there was none.
                onFail(200001, "数据异常");
                return;
            }
            hasNext = json.optBoolean("hasNext", false);
            nextCursor = json.optLong("nextCursor", 0L);
            super.onSuccess(json.optString("list", "[]"));
        }

        boolean hasNext() {
            return hasNext;
        }

        long getNextCursor() {
            return nextCursor;
        }

        @Override
        public void onNetworkError() {
            if (callback != null) {
                callback.onNetworkError();
            }
        }

        @Override
        public void onFail(Integer err, String msg) {
            if (callback != null) {
                callback.onFail(hasNext(), err, msg);
            }
            // The timing report is sent only when no further page is expected, with elapsed time
            // measured from startTime.
            if (!hasNext()) {
                Monitor.report(60002, 0, System.currentTimeMillis() - startTime, err, msg);
            }

        }

        @Override
        public void onSuccess(List<MessageContentModel> models) {
            //过滤出需要保留的消息类型
            if (models != null && models.size() > 0) {
                List<MessageContentModel> displayList = new ArrayList<>();
                for (MessageContentModel model : models) {
                    if (cache.isKeptType(model)) {
                        displayList.add(model);
                    }
                }
                if (displayList.size() > 0) {
                    // The first kept message's time plus 1000 ms becomes lastMessageTime and is
                    // also stored under LAST_MSG_END_TIME; a time of 5000 gives 6000.
                    MessageContentModel revertModel = displayList.get(0);
                    cache.lastMessageTime = revertModel.getTime() + 1000;
                    PreferenceHelper.putLong("LAST_MSG_END_TIME", cache.lastMessageTime);

                    // New messages go ahead of the earlier ones, and the whole list is then saved
                    // again.
                    cache.messages.addAll(0, displayList);
                    cache.save(cache.messages);
                }
            }

            // The callback runs even when nothing was kept, and it receives the shared list itself
            // rather than a copy.
            if (callback != null) {
                callback.onLoaded(cache.messages, hasNext(), getNextCursor());
            }
            if (!hasNext()) {
                Monitor.report(60002, 1, System.currentTimeMillis() - startTime, null, null);
            }
        }
    }
}
