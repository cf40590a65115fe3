/*
 * Sets up the PushClient channel. init validates the app ID and key resources and the manifest,
 * then initializes PushClient. register turns push on and reacts to the asynchronous state. A
 * state of 0 counts as success, after which the registration ID is saved and broadcast through
 * VivoPushMsgReceiver. The optional listener receives every state, and this class's own
 * onStateChanged logs it when debug is on.
 */
package com.zaltatro.cx.common.pushmessage.vivopush;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cx.common.pushmessage.core.PushChannel;
import com.zaltatro.cx.common.pushmessage.core.PushListener;
import com.zaltatro.cx.common.res.push.R;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPushManager implements PushChannel, IPushActionListener {
    private boolean debug = false;
    private PushListener listener;

    public VivoPushManager() {
    }

    @Override
    public void init(PushChannel channel, Application application, boolean debug) {
        this.debug = debug;
        String appId = application.getResources().getString(R.string.vivo_push_app_id);
        String appKey = application.getResources().getString(R.string.vivo_push_app_key);
        // Both values reject empty text and the literal "null"; the ID is checked before the key.
        if (TextUtils.isEmpty(appId) || appId.equals("null")) {
            throw new IllegalArgumentException("请先配置appId");
        }
        if (TextUtils.isEmpty(appKey) || appKey.equals("null")) {
            throw new IllegalArgumentException("请先配置appKey");
        }
        // Manifest problems surface as an IllegalArgumentException wrapping the SDK exception, so
        // initialize runs only after every check passes.
        try {
            PushClient.getInstance(application).checkManifest();
        } catch (VivoPushException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        PushClient.getInstance(application).initialize();
    }

    public void setListener(PushListener l) {
        this.listener = l;
    }

    /**
     * 判断手机是否有给push服务
     */
    public static boolean isSupported(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public void register(final Application application) {
        PushClient.getInstance(application).turnOnPush(
                new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (null != listener) {
                            listener.onInitResult(0 == state, state);
                        }
                        // Forwards to the outer class's onStateChanged, which only logs.
                        VivoPushManager.this.onStateChanged(state);
                        if (0 == state) {
                            String regId = PushClient.getInstance(application).getRegId();
                            // An empty ID is neither saved nor broadcast; onReceiveRegId in the
                            // receiver takes the same path when the SDK delivers the ID there.
                            if (!TextUtils.isEmpty(regId)) {
                                VivoPushMsgReceiver.notifyRegId(application, regId);
                            }
                            if (debug) {
                                Log.d("VivoPushManager", "regId:" + regId);
                            }
                        }
                    }
                }
        );

    }

    /**
     * 异步注册状态回调
     */
    @Override
    public void onStateChanged(int state) {
        if (isDebug()) {
            Log.d("VivoPushManager", "vivo推送 状态码:" + state);
        }
    }
}
