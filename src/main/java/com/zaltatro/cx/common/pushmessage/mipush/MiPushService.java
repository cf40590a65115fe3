/*
 * Registers the app with Xiaomi MiPush. init reads the app id and key from string resources and
 * throws if either is empty or the literal "null", so it must succeed before register. register
 * passes both values to MiPushClient.registerPush. The registration result arrives later in
 * MiMessageReceiver, which reports it through the static listener declared here.
 */
package com.zaltatro.cx.common.pushmessage.mipush;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cx.common.push.res.R;
import com.zaltatro.cx.common.pushmessage.core.PushChannel;
import com.zaltatro.cx.common.pushmessage.core.PushListener;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushService implements PushChannel {

    private String appId;
    private String appKey;

    private boolean debug = false;

    /**
     * Package-private and static so that MiMessageReceiver can read it when a register result
     * arrives.
     */
    static PushListener listener;

    @Override
    public void init(PushChannel pushChannel, Application context, boolean debug) {
        this.debug = debug;
        appId = context.getResources().getString(R.string.mi_push_app_id);
        appKey = context.getResources().getString(R.string.mi_push_app_key);
        if (TextUtils.isEmpty(appId) || appId.equals("null")) {
            throw new IllegalArgumentException("请先配置appId");
        }
        if (TextUtils.isEmpty(appKey) || appKey.equals("null")) {
            throw new IllegalArgumentException("请先配置appKey");
        }
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public void register(Application context) {
        MiPushClient.registerPush(context, appId, appKey);
        //判断是否在手机端调试log信息
        if (isDebug()) {
            Logger.setLogger(context, new LoggerInterface() {
                @Override
                public void setTag(String tag) {
                    // Each callback re-reads the debug field when it is called, not when the
                    // logger was installed.
                    if (isDebug()) {
                        Log.d("MiPushManager", "setTag : " + tag);
                    }
                }

                @Override
                public void log(String content, Throwable t) {
                    if (isDebug()) {
                        Log.e("MiPushManager", "setTag err : " + content, t);
                    }
                }

                @Override
                public void log(String content) {
                    if (isDebug()) {
                        Log.d("MiPushManager", "log : " + content);
                    }
                }
            });
        }
    }



}
