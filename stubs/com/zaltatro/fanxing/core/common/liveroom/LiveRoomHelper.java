// Stand-in for the live-room service.
package com.zaltatro.fanxing.core.common.liveroom;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the live-room service, which this app does not rebuild: it names the live
 * pages' web addresses under a base address (the system property fx.live.base.url, else a
 * placeholder host) and opens a room's page in the browser.
 */
public class LiveRoomHelper {
    private static final String DEFAULT_LIVE_BASE_URL = "https://live.host.example/";

    private static String base() {
        String url = System.getProperty("fx.live.base.url");
        return !TextUtils.isEmpty(url) ? url : DEFAULT_LIVE_BASE_URL;
    }

    public static String getLiveUrl() {
        return base() + "index";
    }

    public static String getMusicTheaterUrl() {
        return base() + "theater";
    }

    public static String getRewardListUrl() {
        return base() + "reward/list";
    }

    public static String getMusicOperaListUrl() {
        return base() + "opera/list";
    }

    public static String getActivityUrl() {
        return base() + "activity";
    }

    public static String getLiveRoomUrl(String pid) {
        return base() + "room/" + (pid == null ? "" : pid);
    }

    /** Opens the room that json ({"pid": ...}) names. */
    public static void enterRoom(Context context, String json) {
        String pid = "";
        try {
            pid = new JSONObject(json).optString("pid");
        } catch (JSONException | NullPointerException ignored) {
            // No room named: the live home page opens.
        }
        ActivityHelper.openH5Page(context, TextUtils.isEmpty(pid) ? getLiveUrl() : getLiveRoomUrl(pid));
    }
}
