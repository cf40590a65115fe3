/*
 * Configures this push channel. init decides support through PushConfig, reads the app key and
 * secret from string resources and builds the callback. register then hands those credentials and
 * the callback to the heytap PushManager. init must run first; before it, or on an unsupported
 * device, setPushListener does nothing and register returns without registering.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.zaltatro.cx.common.pushmessage.core.PushChannel;
import com.zaltatro.cx.common.pushmessage.core.PushListener;
import com.zaltatro.cx.common.pushmessage.util.PushConfig;
import com.zaltatro.cx.common.res.push.R;

public class OppoPushManager implements PushChannel {
    private String appSecret;
    private String appKey;
    private boolean supported;
    private boolean debug;
    private OppoPushCallback pushCallback;

    public OppoPushManager() {
        this.debug = false;
    }

    @Override
    public void init(PushChannel channel, Application application, boolean logEnabled) {
        this.supported = PushConfig.isOppoPushSupported(application);
        this.debug = logEnabled;
        if (this.supported) {
            this.appSecret = application.getResources().getString(R.string.oppo_push_app_secret);
            this.appKey = application.getResources().getString(R.string.oppo_push_app_key);
            // A missing secret, or the literal text "null", fails first with an exception; the key
            // is checked only after the secret passes.
            if (!TextUtils.isEmpty(this.appSecret) && !this.appSecret.equals("null")) {
                if (TextUtils.isEmpty(this.appKey) || this.appKey.equals("null")) {
                    throw new IllegalArgumentException("请先配置appKey");
                }
            } else {
                throw new IllegalArgumentException("请先配置appSecret");
            }
            // Clears any register ID left from an earlier run, so the stored value stays empty
            // until onRegister persists a fresh one.
            OppoPushPrefs.saveRegisterId(application.getApplicationContext(), "");
            pushCallback = new OppoPushCallback(application.getApplicationContext(), isDebug());
        }
    }

    public void setPushListener(PushListener l) {
        if (null != pushCallback) {
            pushCallback.setListener(l);
        }
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public void register(Application application) {
        if (this.supported) {
            PushManager.getInstance().register(application.getApplicationContext(), this.appKey, this.appSecret, pushCallback);
            if (isDebug()) {
                Log.d("OppoPushManager", "registerPush");
            }
        }
    }
}
