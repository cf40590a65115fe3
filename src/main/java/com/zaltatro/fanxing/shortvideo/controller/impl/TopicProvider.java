/*
 * Fetches short-video topics from the server and hands them to a TopicCallback as TopicEntity
 * lists. loadTopics requests a page of topic items, parses the JSON array response, keeps the
 * result in the topics field and then notifies the callback; any failure sets topics to null.
 * searchTopics sends a keyword search through a TopicListCallback, which parses the same response
 * format but reports through its abstract onTopicsLoaded and onTopicsFailed without touching
 * topics. Both paths turn a JSON parse error into a failure with an empty message.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.controller.ITopicProvider;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicItemsRequest;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicSearchRequest;
import com.zaltatro.shortvideo.common.base.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicProvider implements ITopicProvider {

    private static final String TAG = "ITopicProvider";
    /**
     * Result of the last loadTopics response: an empty list for an empty body or empty array, the
     * parsed list on success, and null after a failure; searchTopics leaves it unchanged.
     */
    private List<TopicEntity> topics;

    /**
     * Optional key holding each topic's audio array; a topic without it, or with an empty array,
     * gets a null audio list.
     */
    private static final String KEY_AUDIOS = "audios";

    /**
     * Base handler for search responses: subclasses supply onTopicsLoaded and onTopicsFailed from
     * TopicCallback, and this class maps network errors, server failures and parse errors onto
     * onTopicsFailed.
     */
    abstract static class TopicListCallback extends FxProtocolClient.ResponseHandler implements TopicCallback {

        @Override
        public void onSuccess(String response) {
            try {
                List<TopicEntity> topicEntityList;
                // An empty body and an empty array ("[]") both give an empty list, not a failure.
                if (TextUtils.isEmpty(response)) {
                    topicEntityList = new ArrayList<>();
                } else {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() == 0) {
                        topicEntityList = new ArrayList<>();
                    } else {
                        topicEntityList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject throws JSONException if an element isn't an object,
                            // which fails the whole response rather than skipping that element.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Created lazily, so it stays null unless at least one audio exists;
                            // e.g. "audios": [] leaves temp null.
                            List<TopicEntity.AudioInfo> temp = null;
                            JSONArray audios = jsonObject.optJSONArray(KEY_AUDIOS);
                            if (audios != null) {
                                for (int j = 0; j < audios.length(); j++) {
                                    JSONObject audio = audios.getJSONObject(j);
                                    // optInt and optString don't throw: a missing audio_id becomes
                                    // 0 and a missing hash an empty string.
                                    TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(
                                            audio.optInt("audio_id"),
                                            audio.optString("hash"));
                                    if (temp == null) {
                                        temp = new ArrayList<>();
                                    }
                                    temp.add(audioInfo);
                                }
                            }
                            // id, title and mark are required: getString throws JSONException when
                            // any is missing, so e.g. [{"id":"1","title":"a"}] fails the whole
                            // load.
                            topicEntityList.add(new TopicEntity(
                                    jsonObject.getString("id"),
                                    jsonObject.getString("title"),
                                    jsonObject.getString("mark"),
                                    temp));
                        }
                    }
                }
                // Reached only after every element has parsed, so the callback gets either the
                // full list or, on any parse error, only the failure.
                onTopicsLoaded(topicEntityList);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures become onTopicsFailed with an empty message, via onFail(-1, "").
                onFail(-1, "");
            }
        }

        @Override
        public void onNetworkError() {
            Logger.debug(TAG, "LOAD FAILED(onNetworkError) . notify.");
            // Network errors report a fixed message instead of an error code.
            onTopicsFailed("网络连接错误");
        }

        @Override
        public void onFail(Integer errorCode, String errorMsg) {
            Logger.debug(TAG, "LOAD FAILED(" + errorMsg + ") . notify.");
            onTopicsFailed(errorMsg);
        }
    }

    @Override
    public void loadTopics(int page, final TopicCallback callback) {
        TopicItemsRequest request = new TopicItemsRequest(AppContext.getContext());
        request.fetchItems(true, page, new FxProtocolClient.ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        topics = new ArrayList<>();
                    } else {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() == 0) {
                            topics = new ArrayList<>();
                        } else {
                            List<TopicEntity> topicEntityList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                List<TopicEntity.AudioInfo> temp = null;
                                JSONArray audios = jsonObject.optJSONArray(KEY_AUDIOS);
                                if (audios != null) {
                                    for (int j = 0; j < audios.length(); j++) {
                                        JSONObject audio = audios.getJSONObject(j);
                                        TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(
                                                audio.optInt("audio_id"),
                                                audio.optString("hash"));
                                        if (temp == null) {
                                            temp = new ArrayList<>();
                                        }
                                        temp.add(audioInfo);
                                    }
                                }
                                topicEntityList.add(new TopicEntity(
                                        jsonObject.getString("id"),
                                        jsonObject.getString("title"),
                                        jsonObject.getString("mark"),
                                        temp));
                            }
                            // topics is replaced only once every element has parsed; a
                            // JSONException midway leaves the partial list unused, and the onFail
                            // path sets topics to null.
                            topics = topicEntityList;
                        }
                    }
                    Logger.debug(TAG, "LOAD SUCCEED . notify.");
                    if (callback != null) {
                        // The callback receives the same list object that is stored in topics.
                        callback.onTopicsLoaded(topics);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calls this handler's own onFail, which clears topics and reports
                    // onTopicsFailed("").
                    onFail(-1, "");
                }
            }

            @Override
            public void onNetworkError() {
                // Any failure sets topics to null, dropping the previously loaded result.
                topics = null;
                Logger.debug(TAG, "LOAD FAILED(onNetworkError) . notify.");
                if (callback != null) {
                    callback.onTopicsFailed("网络连接错误");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                topics = null;
                Logger.debug(TAG, "LOAD FAILED(" + errorMsg + ") . notify.");
                if (callback != null) {
                    callback.onTopicsFailed(errorMsg);
                }
            }
        });
    }

    @Override
    public void searchTopics(String keyword, int page, final TopicCallback callback) {
        TopicSearchRequest request = new TopicSearchRequest(AppContext.getContext());
        // The anonymous TopicListCallback leaves parsing to its base class and only forwards
        // results and errors, skipping a null callback.
        request.searchTopics(keyword, page, new TopicListCallback() {
            @Override
            public void onTopicsLoaded(List<TopicEntity> topicEntityList) {
                if (callback != null) {
                    callback.onTopicsLoaded(topicEntityList);
                }
            }

            @Override
            public void onTopicsFailed(String errorInfo) {
                if (callback != null) {
                    callback.onTopicsFailed(errorInfo);
                }
            }
        });
    }
}
