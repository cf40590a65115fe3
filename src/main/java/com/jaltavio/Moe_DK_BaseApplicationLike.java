/*
 * Sets up the app-level short-video modules only in processes whose name passes the constructor's
 * check, and relays application lifecycle events to them. On a match the constructor builds
 * mDkApp, an AppContextHolder subclass. Its onCreate registers the route and fragment registrar
 * classes, sets up the downloader, and in the main process initializes the media, recording,
 * player and dynamic-resource modules. Every lifecycle override calls super first and then
 * forwards to mDkApp if it exists, so processes that skipped the setup get only the base
 * behaviour.
 */
package com.jaltavio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zaltatro.registry.ClassRegistry;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.SVRecordEntry;
import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;
import com.zaltatro.shortvideoapp.VideoEditRouteRegistrar;
import com.zaltatro.shortvideoapp.route.RouteRegistrar;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResImpl;
import com.zaltatro.svmontage.FragmentRegistrar;
import com.zaltatro.fanxing.shortvideo.protocol.FilterStyleProtocol;
import com.zaltatro.svplayer.SVPlayerEntry;
import com.liulishuo.filedownloader.FileDownloader;

public abstract class Moe_DK_BaseApplicationLike extends BaseApplication {
    /**
     * Stays null unless the constructor's process-name check passes, which is why every lifecycle
     * override tests it before forwarding.
     */
    protected AppContextHolder mDkApp = null;

    public Moe_DK_BaseApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                      long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        // An empty process name skips the setup entirely, and mDkApp stays null.
        String processName = getCurrentProcessName();
        if (!TextUtils.isEmpty(processName)) {
            if (TextUtils.equals(processName, "")
                    || TextUtils.equals(processName, "")
                    || TextUtils.equals(processName, "")) {
                initDkApplication(application);
            }
        }
    }

    /**
     * Only builds the holder here; its onCreate runs later, when this class's onCreate forwards to
     * it.
     */
    private void initDkApplication(Application app) {
        mDkApp = new AppContextHolder(app) {
            @Override
            public String getTk() {
                return "";
            }

            @Override
            public String getOemAppKey() {
                return "";
            }

            @Override
            public String getClientVersion() {
                return "";
            }

            @Override
            public String getTkAppKey() {
                return "";
            }

            @Override
            public void onCreate() {
                super.onCreate();

                //把需要手动注册的类添加到这儿
                ClassRegistry.register(RouteRegistrar.class.getName());
                ClassRegistry.register(VideoEditRouteRegistrar.class.getName());
                ClassRegistry.register(FragmentRegistrar.class.getName());
                //初始化下载组件
                if (isMainProcess() || isDownloadProcess()) {
                    // The downloader is set up in both the main and the download process, while
                    // the media modules below are started only in the main one.
                    FileDownloader.setup(context);
                }

                if (isMainProcess()) {
                    // The media modules start in a fixed sequence: base, effects, media and
                    // recording, then the player.
                    MediaBaseEntry.init(context);
                    MediaEffectEntry.init(context);
                    SVMediaEntry.init(context);
                    // 初始化录制模块
                    SVRecordEntry.init(context);
                    //配置动态资源管理
                    SvResManager.getInstance().regiter(SvDyResImpl.getInstance());

                    //配置播放模块
                    SVPlayerEntry.init(context);

                    //配置动态资源管理
                    SvResManager.getInstance().regiter(SvDyResImpl.getInstance());

                    // Default filter styles are seeded last, after every media module above has
                    // been initialized.
                    new FilterStyleProtocol(context).seedDefaultFilters();
                }
            }

        };
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        if (mDkApp != null) {
            // Forwards after super, so the base class has handled the context first.
            mDkApp.onBaseContextAttached(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (mDkApp != null) {
            mDkApp.onCreate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mDkApp != null) {
            mDkApp.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (mDkApp != null) {
            // The trim level is passed through unchanged, so the holder sees the same memory
            // pressure as the base class.
            mDkApp.onTrimMemory(level);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (mDkApp != null) {
            mDkApp.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDkApp != null) {
            mDkApp.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 是否显示协议提示
     */
    public static boolean isShowProtocol(Context context) {
        // Defaults to true, so the protocol prompt shows until something stores false under
        // KEY_USER_PROTOCOL.
        return SharedPrefsUtil.getSharedBoolean(context, "KEY_USER_PROTOCOL", true);
    }

}
