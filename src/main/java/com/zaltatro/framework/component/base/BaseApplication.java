/*
 * Tinker application delegate that sets up storage, MultiDex and hotfix patching for the app.
 * Construction initializes MMKV. onBaseContextAttached installs MultiDex and then Tinker through
 * Bugly Beta. onCreate stores the application and this delegate in static fields for the static
 * getters. initTinker, when a subclass returns a non-empty app id, turns on automatic patch
 * download and apply, attaches a listener that logs only in debug builds, and initializes Bugly.
 * Subclasses supply the app id, a crash callback and the development-device flag.
 */
package com.zaltatro.framework.component.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.mmkv.MMKV;
import com.tencent.tinker.entry.DefaultApplicationLike;

import java.util.List;

public abstract class BaseApplication extends DefaultApplicationLike {


    /**
     * Both are null until onCreate runs, so the static getters return null or throw before then.
     */
    public static Application mApplication;
    public static BaseApplication mBaseApplication;

    public BaseApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime,
                           Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        MMKV.initialize(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = getApplication();
        mBaseApplication = this;
    }


    /**
     * Dereferences mApplication, so calling this before onCreate throws a NullPointerException.
     */
    public static Context getBaseContext() {
        return mApplication.getBaseContext();
    }

    public static BaseApplication getBaseApplication() {
        return mBaseApplication;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed first so the classes needed by Beta.installTinker can load from
        // secondary dex files.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Beta.unInit();
    }

    /**
     * A null or empty app id returns immediately, which leaves hotfix disabled and Bugly
     * uninitialized.
     */
    public void initTinker() {

        String tinkerAppId = getTinkerAppId();
        if (TextUtils.isEmpty(tinkerAppId)) {
            return;
        }

        // Patches download and apply automatically, and the user is not prompted to restart.
        Beta.enableHotfix = true;
        Beta.canAutoDownloadPatch = true;
        Beta.canAutoPatch = true;
        Beta.canNotifyUserRestart = false;
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String path) {
                if (KGLog.isDebug()) {
                    KGLog.d("tinker", "onPatchReceived  :" + path);
                }
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
                if (KGLog.isDebug()) {
                    // Integer percentage, for example 512 of 2048 bytes gives 512*100/2048 = 25.
                    KGLog.d("tinker", "onDownloadReceived  :" + savedLength * 100 / totalLength);
                }
            }

            @Override
            public void onDownloadSuccess(String msg) {
                if (KGLog.isDebug()) {
                    KGLog.d("tinker", "onDownloadSuccess  :" + msg + " isAutoUpdate:" + isAutoUpdate);
                }
            }

            @Override
            public void onDownloadFailure(String msg) {
                if (KGLog.isDebug()) {
                    KGLog.d("tinker", "onDownloadFailure  :" + msg);
                }
            }

            @Override
            public void onApplySuccess(String msg) {
                if (KGLog.isDebug()) {
                    KGLog.d("tinker", "onApplySuccess  :" + msg);
                }
            }

            @Override
            public void onApplyFailure(String msg) {
                if (KGLog.isDebug()) {
                    KGLog.d("tinker", "onApplyFailure  :" + msg);
                }
            }

            @Override
            public void onPatchRollback() {
                if (KGLog.isDebug()) {
                    KGLog.d("tinker", "onPatchRollback  " + "补丁回滚");
                }
            }
        };
        if (KGLog.isDebug()) {
            KGLog.d("tinker", "IsDevelopmentDevice :" + IsDevelopmentDevice());
        }
        // The development-device flag is set before Bugly.init, and debug logging follows
        // KGLog.isDebug.
        Bugly.setIsDevelopmentDevice(getApplication(), IsDevelopmentDevice());
        Bugly.init(getApplication(), tinkerAppId, KGLog.isDebug());
    }
    /**
     * Finds the running process whose pid matches this one. Returns an empty string when the list
     * is null or empty, when no entry matches, or when any exception is caught and logged.
     */
    protected String getCurrentProcessName() {
        int pid = 0;
        String processName = "";
        try {
            pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            if (processInfoList != null && processInfoList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            KGLog.d(e.getMessage());
        }
        return processName;
    }


    private int isAutoUpdate = 0;

    /**
     * An empty or null value makes initTinker skip the whole Bugly setup.
     */
    public abstract String getTinkerAppId();

    public abstract void initCrashCallBack();

    public abstract boolean IsDevelopmentDevice();
}
