/*
 * Obtains a Huawei HMS push token and passes it to the rest of the app. init reads the app id from
 * the AppGallery Connect config and must succeed before register. register fetches the token on a
 * background thread, broadcasts it as a package-scoped intent and stores it through PushStore
 * under the HWToken key. fetchToken is a static path that needs no instance: it re-reads the app
 * id itself and only stores the token. The static listener is shared across instances and is set
 * through setListener.
 */
package com.zaltatro.cx.common.pushmessage.hwpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.zaltatro.cx.common.pushmessage.core.PushChannel;
import com.zaltatro.cx.common.pushmessage.core.PushListener;
import com.zaltatro.cx.common.pushmessage.core.PushStore;
import com.zaltatro.cx.common.pushmessage.util.PushConfig;

public class HwPushService implements PushChannel {

    /**
     * 华为推送注册必备的 appId
     */
    private String appId;

    /**
     * 使用 HCM token方式集成
     */
    private String tokenType = "HCM";

    public boolean enabled = false;

    /**
     * Static, so the background thread in register reads whatever listener was last set on any
     * instance; it stays null until setListener runs, and the failure path checks for that.
     */
    static PushListener listener;

    private boolean debug;

    @Override
    public void init(PushChannel channel, Application context, boolean debug) {
        this.debug = debug;
        enabled = PushConfig.isEnabled();
        appId = com.huawei.agconnect.config.AGConnectServicesConfig.fromContext(context).getString("client/app_id");
        // An app id that comes back empty or as the literal text "null" counts as missing, and
        // init throws, so register never runs without an app id.
        if (TextUtils.isEmpty(appId) || appId.equals("null")) {
            throw new IllegalArgumentException("请先配置appId");
        }
        Log.i("HWPush", "appId:" + appId);
    }

    public void setListener(PushListener listener) {
        HwPushService.listener = listener;
    }

    @Override
    public void register(final Application context) {
        // getToken is a blocking call, so it runs off the calling thread; the thread is not kept,
        // and callers see the result only through the broadcast, the store or, on failure, the
        // listener.
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(context).getToken(appId, tokenType);
                    // An empty or null token is neither broadcast nor saved.
                    if (!TextUtils.isEmpty(token)) {
                        broadcastToken(context, token);
                        saveToken(context, token);
                    }
                } catch (ApiException e) {
                    Log.e("HWPush", "get token failed, " + e);
                    if (listener != null) {
                        listener.onInitResult(e.getStatusCode() == 0, e.getStatusCode());
                    }
                }
            }
        }.start();
    }

    /**
     * 保存推送的token
     */
    static void saveToken(Context context, String token) {
        PushStore.getInstance().save(context, "HWToken", token);
    }

    /**
     * 获取token并保存到本地
     */
    public static void fetchToken(final Activity activity) {
        // Unlike init, this path returns quietly instead of throwing when push is disabled or the
        // app id is missing or "null".
        if (!PushConfig.isEnabled()) {
            return;
        }
        final String appId = com.huawei.agconnect.config.AGConnectServicesConfig.fromContext(activity).getString("client/app_id");
        if (TextUtils.isEmpty(appId) || appId.equals("null")) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        // Only saves the token; nothing is broadcast, and since every exception is
                        // caught, failures reach only the log.
                        saveToken(activity.getApplicationContext(), token);
                    }
                } catch (Exception e) {
                    Log.e("HWPush", "get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * 广播token
     */
    static void broadcastToken(Application context, String token) {
        Log.i("HWPush", "sending token to server. token:" + token);
        // The action is the package name, an underscore and a fixed suffix, so package
        // com.example.app gives com.example.app_ followed by the suffix; the Xiaomi and Meizu
        // receivers build the same action.
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        // setPackage limits delivery to components of this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", token);
        // Register type 101 tags the token as coming from this class; the Xiaomi receiver uses 102
        // and the Meizu receiver 103.
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 101);
        context.sendBroadcast(intent);

    }
}
