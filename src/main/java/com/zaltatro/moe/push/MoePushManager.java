/*
 * Chooses and starts one vendor push service for the device, as a lazily created singleton on top
 * of PushManager. init picks Xiaomi first by brand, then checks OPPO-family, Huawei and vivo, and
 * uses Xiaomi push when none of them matches; after that it calls register. The OPPO, Huawei and
 * vivo services each get a PushInitCallback that switches to Xiaomi push if their initialization
 * reports failure.
 */
package com.zaltatro.moe.push;

import android.app.Application;

import com.zaltatro.cx.common.pushmessage.PushManager;
import com.zaltatro.cx.common.pushmessage.core.PushChannel;
import com.zaltatro.cx.common.pushmessage.core.PushListener;
import com.zaltatro.cx.common.pushmessage.util.PushConfig;
import com.zaltatro.cx.common.pushmessage.hwpush.HwPushService;
import com.zaltatro.cx.common.pushmessage.mipush.MiPushService;
import com.zaltatro.cx.common.pushmessage.oppopush.OppoPushManager;
import com.zaltatro.cx.common.pushmessage.vivopush.VivoPushManager;
import com.zaltatro.framework.component.debug.KGLog;

public class MoePushManager extends PushManager {
    /**
     * Created once by getInstance, using double-checked locking on the class.
     */
    private static MoePushManager instance;
    private final String tag = "KGPushManager";

    private MoePushManager() {

    }

    public static MoePushManager getInstance() {
        if (instance == null) {
            synchronized (MoePushManager.class) {
                if (instance == null) {
                    instance = new MoePushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: on a Huawei device where the OPPO check fails, HwPushService is initialized, and if
     * it later reports failure PushInitCallback calls initMiPush. register runs here once after
     * whichever branch was taken; the fallback path does not call it again.
     */
    public void init(final Application application, final boolean autoBind) {
        if (application == null) {
            return;
        }
        if (shouldUseMiPush()) {
            //使用MI小米
            initMiPush(application, autoBind);
        } else {
            if (isOppoSupported(application)) {
                //OPPO推送
                OppoPushManager oppoPushManager = new OppoPushManager();
                PushInitCallback callback = new PushInitCallback(this, application, autoBind);
                oppoPushManager.setPushListener(callback);
                KGLog.d(tag, "OppoPushManager init");
                super.init(oppoPushManager, application, autoBind);
            } else {
                if (isHwSupported()) {
                    //华为推送
                    KGLog.d(tag, "HwPushManager init");
                    HwPushService hwPushManager = new HwPushService();
                    PushInitCallback callback = new PushInitCallback(this, application, autoBind);
                    hwPushManager.setListener(callback);
                    super.init(hwPushManager, application, autoBind);
                } else {
                    if (isVivoSupported(application)) {
                        //viov推送
                        KGLog.d(tag, "VivoPushManager init");
                        VivoPushManager vivoPushManager = new VivoPushManager();
                        PushInitCallback callback = new PushInitCallback(this, application, autoBind);
                        vivoPushManager.setListener(callback);
                        super.init(vivoPushManager, application, autoBind);
                    } else {
                        initMiPush(application, autoBind);
                    }
                }
            }
        }
        register(application);
    }

    private boolean isVivoSupported(Application application) {
        return VivoPushManager.isSupported(application);
    }

    private boolean isHwSupported() {
        return PushConfig.isHuawei();
    }

    /**
     * Needs both an OPPO-family brand (OPPO, OnePlus or Realme) and the SDK's support check to
     * pass; a matching brand without support moves on to the Huawei check.
     */
    private boolean isOppoSupported(Application application) {
        return (PushConfig.isOppo() || PushConfig.isOnePlus() || PushConfig.isRealme())
                && PushConfig.isOppoPushSupported(application.getApplicationContext());
    }

    /**
     * Used as the Xiaomi choice, as the last option in the chain, and as the fallback after a
     * failed vendor init.
     */
    private void initMiPush(Application application, boolean autoBind) {
        if (application == null) {
            return;
        }
        KGLog.d(tag, "默认MiPushManager init");
        super.init(new MiPushService(), application, autoBind);
    }

    private boolean shouldUseMiPush() {
        return PushConfig.isXiaomi();
    }

    /**
     * 初始化回调
     */
    private class PushInitCallback implements PushListener {

        private Application application;
        private boolean autoBind;

        PushChannel channel;

        public PushInitCallback(PushChannel channel, Application application, boolean autoBind) {
            this.application = application;
            this.autoBind = autoBind;
            this.channel = channel;
        }

        /**
         * b is the success flag and code the vendor's return code; only a false b triggers the
         * fallback, and code is only logged.
         */
        @Override
        public void onInitResult(boolean b, int code) {
            if (KGLog.isDebug()) {
                KGLog.d(tag, "success: " + b + "  rtnCode: " + code);
            }
            if (!b) {
                // 初始化失败，调用小米
                initMiPush(application, autoBind);
            }
        }


    }
}
