/*
 * Reads the saved search words for the search screen's model. getSearchData opens the private
 * "sv_search_history" preferences, parses the JSON array stored under "history" and copies its
 * strings into a new list. Nothing is cached, so each call reads the preferences again.
 */
package com.zaltatro.fanxing.shortvideo.search.manager;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the search history that the search presenter keeps in the "sv_search_history"
 * preferences, as a JSON array under "history".
 */
public class SearchManagerImpl implements SearchManager {

    private final Context context;

    public SearchManagerImpl(Context context) {
        // The application context outlives the activity passed in, so holding it keeps no activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public List<String> getSearchData() {
        List<String> history = new ArrayList<>();
        String json = context.getSharedPreferences("sv_search_history", Context.MODE_PRIVATE).getString("history", null);
        // A missing key gives null and an empty string holds no array, so both cases return an
        // empty list.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    history.add(array.getString(i));
                }
            } catch (JSONException e) {
                // A parse failure is only logged, and the words added before it are still
                // returned.
                e.printStackTrace();
            }
        }
        return history;
    }
}
