/*
 * Initializes Umeng analytics with automatic page collection and process events, resolving the
 * channel name first. getChannelName reads the Walle channel and appends "m". It prefers a channel
 * already stored in AppUtils unless that one is empty or contains "404". The chosen name is also
 * written to RequestHeaders.channel.
 */
package com.zaltatro.moe.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalratia.wsing.api.RequestHeaders;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengInitializer {

    public static void initUmeng() {
        UMConfigure.init(MyApplication.getContext(), "YOUR_UMENG_APP_KEY",
                getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
    }


    private static String getChannelName() {
        String channelName = readWalleChannel(MyApplication.getContext());
        channelName = TextUtils.isEmpty(channelName) ? "404" : channelName;
        // 渠道名统一为XXXm的形式
        channelName += "m";

        // Example: Walle channel "abc" gives "abcm". If AppUtils already holds "xyz", then "xyz"
        // is used and left stored. If it holds "404m", it is replaced by "abcm".
        String originChannelName = AppUtils.getChannelName();
        if (TextUtils.isEmpty(originChannelName) || originChannelName.contains("404")) {
            AppUtils.setChannelName(channelName);
        } else {
            channelName = originChannelName;
        }

        RequestHeaders.channel = channelName;

        if (KGLog.isDebug())
            KGLog.d("channelName :" + channelName);

        return channelName;
    }


    /**
     * 读取Walle写入的渠道，读取不到时返回"404"
     */
    private static String readWalleChannel(Context ctx) {
        String channel = WalleChannelReader.getChannel(ctx.getApplicationContext());
        if (!TextUtils.isEmpty(channel)) {
            Log.d("UmengChannelsUtil", "walle channel=" + channel);
            return channel;
        }
        return "404";
    }

}
