/*
 * Static helpers for app-wide settings and device info: a channel name and an up-time string kept
 * through SharedPrefsUtil, toasts, version code and name from PackageManager, link spans, nickname
 * checks, a margin helper and notification channel setup from API 26. Methods with no Context
 * parameter use MyApplication.getContext(), so the application must already be initialized.
 */
package com.zaltatro.moe.base.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.view.View;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.widget.textview.LinkPatterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * 获取渠道名
     */

    public static String getChannelName() {
        return (String) SharedPrefsUtil.getSharedString(MyApplication.getContext(), "channel_name", "");
    }

    //存储用户的渠道
    public static void setChannelName(String data) {
        SharedPrefsUtil.putSharedString(MyApplication.getContext(), "channel_name", data);
    }

    private static String upTimeKey = "up_time";

    public static void setUpTime(Context context, String data) {
        SharedPrefsUtil.putSharedString(context, upTimeKey, data);
    }

    public static String getUpTime(Context context) {
        return (String) SharedPrefsUtil.getSharedString(context, upTimeKey, "");
    }

    public static void showToast(Context context, CharSequence msg) {
        ToastUtils.show(context, msg);
    }

    public static void showToast(Context context, @StringRes int stringRes) {
        // The resource is resolved to text with the same context before it is shown.
        ToastUtils.show(context, context.getString(stringRes));
    }

    /**
     * 获得版本号
     *
     * @return
     */
    public static String getVersionCode(Context context) {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0表示不附加额外信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The version code is returned as text. Any failure, such as the package not being
            // found, prints the stack trace and returns an empty string.
            return String.valueOf(packInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static SpannableString createSpannable(String content, Context mContext) {
        SpannableString spannableString = SpannableString.valueOf(content);
        // LinkPatterns.addLinks puts its spans on this spannable, which is then returned. The mode
        // value 1 is passed through as is.
        LinkPatterns.addLinks(spannableString, 1);
        return spannableString;
    }

    public static boolean isValidNickname(String name) {
        // First check: 1 to 15 characters, none of them whitespace, '<' or '>'. "ab cd" fails on
        // the space, and a 16-character name fails on length.
        Pattern p = Pattern.compile("^[^\\s<>]{1,15}$");
        Matcher m1 = p.matcher(name);
        boolean matchLength = m1.matches();
        if (matchLength) {
            // Second check: at least one ASCII letter, digit or CJK unified ideograph anywhere.
            // "!!!" passes the first check but fails here, while "!a!" passes both.
            p = Pattern.compile("^.*[a-z0-9A-Z\\u4e00-\\u9fa5]+.*$");
            Matcher m2 = p.matcher(name);
            boolean correctContent = m2.matches();
            return correctContent;
        } else {
            return false;
        }
    }

    /**
     * from equal to 0 picks dpSpace, any other value picks dpSpaceSmall. The chosen dp value is
     * converted to pixels and passed as the second of the four margin values, with the others set
     * to 0.
     */
    public static void applyLeftMargin(View view, int from, int dpSpace, int dpSpaceSmall) {
        if (from == 0) {
            StatusBarUtils.setMargins(view, 0, DimenUtils.dpToPx(view.getContext(), dpSpace), 0, 0);
        } else {
            StatusBarUtils.setMargins(view, 0, DimenUtils.dpToPx(view.getContext(), dpSpaceSmall), 0, 0);
        }

    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        String version = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // NameNotFoundException leaves the version as an empty string. Otherwise versionName
            // is returned unchanged.
            version = pi.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void createNotificationChannels(Context context) {
        // NotificationChannel exists from API 26, so older devices skip this block. Any Throwable
        // is swallowed, so a failure on one channel stops the later ones from being created and
        // the caller continues regardless.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                //普通
                createNotificationChannel(context, "kg_moe_care_channel_id",
                        "普通通知", NotificationManager.IMPORTANCE_DEFAULT);
                //消息
                createNotificationChannel(context, "kg_moe_chat_channel_id",
                        "cosama消息提示", NotificationManager.IMPORTANCE_DEFAULT);
                //订单
                createNotificationChannel(context, "kg_moe_order_channel_id",
                        "订单通知 ", NotificationManager.IMPORTANCE_DEFAULT);
            } catch (Throwable e) {

            }
        }
    }

    @TargetApi(26)
    private static void createNotificationChannel(Context context, String channelId, String channelName, int importance) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a channel that does not exist yet is built. Running this on every launch changes
        // nothing once the channel exists, and edits to the settings below never reach devices
        // that already have it.
        NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("cosama消息");
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            channel.setLightColor(Color.GREEN);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    public static boolean isMoeApp() {
        Context context = MyApplication.getContext();
        // True only when the package name is exactly "com.zaltatro.moe".
        if (context.getPackageName().equals("com.zaltatro.moe"))
            return true;
        else
            return false;
    }


}
