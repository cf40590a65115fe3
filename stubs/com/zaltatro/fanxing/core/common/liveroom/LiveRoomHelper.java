// Stand-in for the live-room service.
package com.zaltatro.fanxing.core.common.liveroom;

import android.content.Context;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;

/**
 * Stand-in for the live-room service, which this app does not rebuild. Nothing in the app gives
 * the live pages' addresses, so each stays empty; entering a room opens the live page's address.
 */
public class LiveRoomHelper {

    public static String getLiveUrl() {
        return "";
    }

    public static String getMusicTheaterUrl() {
        return "";
    }

    public static String getRewardListUrl() {
        return "";
    }

    public static String getMusicOperaListUrl() {
        return "";
    }

    public static String getActivityUrl() {
        return "";
    }

    public static String getLiveRoomUrl(String pid) {
        return "";
    }

    public static void enterRoom(Context context, String json) {
        ActivityHelper.openH5Page(context, getLiveUrl());
    }
}
