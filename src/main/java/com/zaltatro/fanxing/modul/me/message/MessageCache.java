package com.zaltatro.fanxing.modul.me.message;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 消息缓存
 */
public class MessageCache {

    /**
     * Only messages whose type appears in this list pass isKeptType. All other types are dropped
     * before they reach the cache.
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
            // The check is strictly greater than the cutoff, so a message exactly at the cutoff is
            // not stored. Each save overwrites the whole stored array.
            if (model.getTime() > getCutoffTime()) {
                jsonArray.put(model.toJsonObject());
            }
        }
        String json = jsonArray.toString();

        PreferenceHelper.putString2(cacheKey(), json);
    }

    /**
     * A logged-in user gets a key with the user ID appended, so users do not share caches. When
     * logged out, everyone shares the bare key.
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
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Only hour and minute are zeroed; seconds and milliseconds keep their current values.
        // Called at 15:42:10, the result is 00:00:10 ninety days earlier.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.DATE, -90);   //最多只保留90天的消息
        long cutoffTime = calendar.getTimeInMillis();
        return cutoffTime;
    }

    boolean isKeptType(MessageContentModel model) {
        int type = model.getType();
        // This is a linear scan over keptTypes. A type that is not listed returns false.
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
        messages.clear();
    }
}
