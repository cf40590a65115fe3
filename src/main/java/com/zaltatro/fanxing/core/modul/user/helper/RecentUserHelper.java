/*
 * Keeps up to five recent accounts as one JSON array string under a single preferences key. Every
 * public method loads the whole list through load, changes it in memory and writes it all back
 * through store; nothing is cached between calls. A missing or unreadable value counts as an empty
 * list, and the next save overwrites it.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.shortvideo.common.base.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in with a password on this device, newest first, kept in shared
 * preferences so the login page can offer them again.
 */
public class RecentUserHelper {
    private static final String PREFS = "fx_recent_users";
    private static final String KEY = "users";
    private static final int MAX_USERS = 5;

    /** The saved accounts, newest first, or null when there are none. */
    public static List<RecentUserInfo> getRecentUsers() {
        List<RecentUserInfo> users = load();
        // load never returns null; the empty list is turned into null here for callers.
        return users.isEmpty() ? null : users;
    }

    /**
     * Puts the account first, replacing an older entry with the same name; without a password
     * (a login by code) the older entry's password is kept.
     */
    public static void saveRecentUser(String username, String md5Password) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        List<RecentUserInfo> users = load();
        // Removing first keeps names unique and moves an existing account to the front.
        RecentUserInfo old = remove(users, username);
        if (TextUtils.isEmpty(md5Password) && old != null) {
            md5Password = old.getMd5Password();
        }
        users.add(0, new RecentUserInfo(username, md5Password));
        // Example: with a, b, c, d, e saved, saving c gives c, a, b, d, e; saving a new f gives f,
        // a, b, c, d, e, and this loop drops e.
        while (users.size() > MAX_USERS) {
            users.remove(users.size() - 1);
        }
        store(users);
    }

    public static void removeRecentUser(String username) {
        List<RecentUserInfo> users = load();
        // Nothing is written when the name was not in the list.
        if (remove(users, username) != null) {
            store(users);
        }
    }

    private static RecentUserInfo remove(List<RecentUserInfo> users, String username) {
        for (int i = 0; i < users.size(); i++) {
            if (TextUtils.equals(users.get(i).getUsername(), username)) {
                return users.remove(i);
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<RecentUserInfo> load() {
        List<RecentUserInfo> users = new ArrayList<>();
        String json = prefs().getString(KEY, null);
        if (TextUtils.isEmpty(json)) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // optString fills in an empty string for a missing field, so an entry without a
                // password still loads.
                users.add(new RecentUserInfo(o.optString("username"), o.optString("md5Password")));
            }
        } catch (JSONException e) {
            users.clear();
        }
        return users;
    }

    private static void store(List<RecentUserInfo> users) {
        JSONArray array = new JSONArray();
        try {
            for (RecentUserInfo user : users) {
                array.put(new JSONObject().put("username", user.getUsername())
                        .put("md5Password", user.getMd5Password()));
            }
        } catch (JSONException e) {
            // On a JSON error the old value stays in preferences untouched.
            return;
        }
        // apply writes in the background, but a load right after still sees the new value through
        // the preferences object in memory.
        prefs().edit().putString(KEY, array.toString()).apply();
    }
}
