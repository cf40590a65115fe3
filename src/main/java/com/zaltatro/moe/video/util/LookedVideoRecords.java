/*
 * Keeps a process-wide record of watched videos as an ordered map from post id to a list of video
 * ids, stored as JSON in shared preferences under one key. The map is loaded lazily on first
 * access and cut down to the seven newest post entries on each getRecords. addRecord writes the
 * whole map back on each new video id, and toJsonString serializes the current map.
 */
package com.zaltatro.moe.video.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 视频播放记录
 */

public class LookedVideoRecords {

    /**
     * Null until loadRecords runs; afterwards it is replaced, not cleared, when trimmed.
     */
    public static LinkedHashMap<String, List<String>> records;

    public static String toJsonString() {
        // getRecords runs first so the map is loaded and trimmed before it is serialized.
        if (getRecords().size() == 0) {
            return "{}";
        }
        return GsonUtils.getGson().toJson(records);
    }

    public static LinkedHashMap<String, List<String>> getRecords() {
        loadRecords();
        // Keep at most the 7 most recently added video groups.
        if (records.size() > 7) {
            Iterator<String> keys = records.keySet().iterator();
            LinkedHashMap<String, List<String>> cleaned = new LinkedHashMap<>();
            // j counts the oldest entries to skip, e.g. 10 entries give j = 3, so the first three
            // keys are dropped and the last seven are copied in order.
            int j = records.size() - 7;
            while (keys.hasNext()) {
                String key = keys.next();
                if (j == 0) {
                    cleaned.put(key, records.get(key));
                } else {
                    j--;
                }
            }
            records = cleaned;
        }
        return records;
    }

    private static LinkedHashMap<String, List<String>> loadRecords() {
        if (records != null) {
            return records;
        }
        String str = SharedPrefsUtil
                .getSharedString(MyApplication.getContext(), "KEY_RECORD_LOOKED_VIDEO", "");
        // A stored string of two characters or fewer, such as "{}", becomes an empty map without
        // parsing.
        if (TextUtils.isEmpty(str) || str.length() <= 2) {
            records = new LinkedHashMap<>();
        } else {
            records = GsonUtils.getGson().fromJson(str,
                    new TypeToken<LinkedHashMap<String, List<String>>>() {
                    }.getType());
        }
        return records;
    }

    public static void addRecord(String postId, String videoId) {
        List<String> videoIds = getRecords().get(postId);
        if (videoIds != null) {
            // A video id already recorded returns without saving anything.
            if (videoIds.contains(videoId)) {
                return;
            }
            videoIds.add(videoId);
        } else {
            videoIds = new ArrayList<>();
            videoIds.add(videoId);
            // A new post id goes to the end of insertion order; adding videos to an existing post
            // does not move it, so trimming drops posts by when they were first added.
            records.put(postId, videoIds);
        }

        // After adding a new post the saved map can hold eight entries; the next getRecords trims
        // the in-memory copy.
        SharedPrefsUtil.putSharedString(MyApplication.getContext(), "KEY_RECORD_LOOKED_VIDEO", GsonUtils.getGson().toJson(records));
    }
}
