package com.zaltatro.fanxing.modul.me.message;

import com.zaltatro.fanxing.core.monitor.Monitor;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;
import com.zaltatro.shortvideo.common.helper.PreferenceHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MessageCache$1 extends FxProtocolClient.ListHandler<MessageContentModel> {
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
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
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
        // Timing is reported only for the last page, when hasNext is false. The duration is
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
                // The first kept entry is taken as the newest. lastMessageTime is set one second
                // past it, so a time of 5000 stores 6000 under LAST_MSG_END_TIME.
                MessageContentModel revertModel = displayList.get(0);
                cache.lastMessageTime = revertModel.getTime() + 1000;
                PreferenceHelper.putLong2("LAST_MSG_END_TIME", cache.lastMessageTime);

                // The new page goes in front of the accumulated list. The whole list is then
                // re-saved, and save drops entries older than the 90-day cutoff.
                cache.messages.addAll(0, displayList);
                cache.save(cache.messages);
            }
        }

        // onLoaded fires even when nothing was kept, and it always receives the full accumulated
        // list.
        if (callback != null) {
            callback.onLoaded(cache.messages, hasNext(), getNextCursor());
        }
        if (!hasNext()) {
            Monitor.report(60002, 1, System.currentTimeMillis() - startTime, null, null);
        }
    }
}
