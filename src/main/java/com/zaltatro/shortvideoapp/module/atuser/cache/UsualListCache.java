/*
 * Keeps, for each account id, a JSON list in a private SharedPreferences file of users with how
 * many times each was recorded. recordUsage reads that list on a background task, adds one per
 * passed user, sorts by count descending and writes it back. getFrequentUsers reads the same key
 * on the calling thread. Both open the preferences lazily through initPrefs, and getInstance hands
 * out the single instance.
 */
package com.zaltatro.shortvideoapp.module.atuser.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.shortvideo.async.AsyncTaskCallback;
import com.zaltatro.fanxing.shortvideo.async.AsyncTask;
import com.zaltatro.fanxing.shortvideo.async.AsyncTaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.HistoryCacheItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsualListCache {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static UsualListCache instance = null;

    private SharedPreferences prefs;

    private UsualListCache() {
    }

    public static UsualListCache getInstance() {
        // The unlocked check skips the lock once the instance exists; the locked check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (UsualListCache.class) {
                if (instance == null) {
                    instance = new UsualListCache();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before prefs is read; getFrequentUsers and the background task in recordUsage both
     * call it first.
     */
    private void initPrefs() {
        if (prefs == null) {
            synchronized (SessionManager.class) {
                prefs = AppContext.getContext().getSharedPreferences("usual_list_cache", Context.MODE_PRIVATE);
            }
        }
    }

    // Users picked at least twice count as frequent
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getFrequentUsers(final long kugouId) {
        initPrefs();

        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> result = new ArrayList<>();

        // Account id followed by a fixed suffix, e.g. id 123 gives "123key_cache_json", so each
        // account has its own list; recordUsage builds the same key.
        String keyJson = kugouId + "key_cache_json";
        String jsonValue = prefs.getString(keyJson, null);
        if (!TextUtils.isEmpty(jsonValue)) {
            List<HistoryCacheItem> temp = JsonUtils.fromJson(jsonValue, new TypeToken<List<HistoryCacheItem>>(){}.getType());
            // The stored list is sorted by count descending, so the result keeps that order:
            // stored counts 3, 2, 1 return the first two users.
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i).count >= 2) {
                    result.add(temp.get(i).entity);
                }
            }
        }
        return result;
    }

    // Adds one use to each given user in the background and stores the list sorted by use count
    public void recordUsage(final long kugouId, final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> entities) {
        // Empty input returns before any task is scheduled, so nothing is written.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // Read, merge and write all happen inside this task; a getFrequentUsers call made
        // meanwhile still sees the previous list.
        AsyncTaskRunner.execute(new AsyncTask<Void>() {
            @Override
            public Void doInBackground() {
                initPrefs();

                List<HistoryCacheItem> cacheList = new ArrayList<>();

                String keyJson = kugouId + "key_cache_json";
                String jsonValue = prefs.getString(keyJson, null);
                if (!TextUtils.isEmpty(jsonValue)) {
                    cacheList = JsonUtils.fromJson(jsonValue, new TypeToken<List<HistoryCacheItem>>(){}.getType());
                }

                // Keyed by entity, so merging stored and new users depends on how the entity type
                // defines equals and hashCode.
                Map<SVMineFansFollowListEntity.SVMineFansFollowEntity, Integer> resultMap = new HashMap<>();
                for (int i = 0; i < cacheList.size(); i++) {
                    resultMap.put(cacheList.get(i).entity, cacheList.get(i).count);
                }

                // Each occurrence adds one, so a user listed twice gains two. Example: stored A=2,
                // entities [A, B] gives A=3, B=1.
                for (int i = 0; i < entities.size(); i++) {
                    if (resultMap.containsKey(entities.get(i))) {
                        int count = resultMap.remove(entities.get(i)).intValue();
                        count++;
                        resultMap.put(entities.get(i), count);
                    } else {
                        resultMap.put(entities.get(i), 1);
                    }
                }

                Set<SVMineFansFollowListEntity.SVMineFansFollowEntity> keys = resultMap.keySet();
                List<HistoryCacheItem> resultList = new ArrayList<>();
                for (SVMineFansFollowListEntity.SVMineFansFollowEntity entity: keys) {
                    HistoryCacheItem item = new HistoryCacheItem();
                    item.count = resultMap.get(entity);
                    item.entity = entity;
                    item.kugouId = kugouId;
                    resultList.add(item);
                }
                // Most used first
                Collections.sort(resultList, new Comparator() {
                    // Returns negative when o1 has the higher count; equal counts return 0, and
                    // since Collections.sort is stable, ties keep the HashMap's unspecified
                    // iteration order.
                    public int compare(Object o1, Object o2) {
                        return compareItems((HistoryCacheItem) o1, (HistoryCacheItem) o2);
                    }
                    public int compareItems(HistoryCacheItem oo1, HistoryCacheItem oo2) {
                        if (oo1.count < oo2.count) {
                            return 1;
                        } else if (oo1.count == oo2.count) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });

                String saveJson = JsonUtils.toJson(resultList);
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously.
                prefs.edit().putString(keyJson, saveJson).apply();

                return null;
            }
        }, new AsyncTaskCallback<Void>() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Void result) {

            }
        });
    }

}
